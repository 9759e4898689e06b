package com.sellevo.giaterm.obd;

import java.util.List;

public enum OBDParamCalculator
	{

		LINEAR((List<Integer> abBuffer, int numChars, int divider, float factor, int sign, int bias) ->
		{
			int total = 0;
			float result = 0;
			// Data bytes start at index 2. Two bytes combine big-endian, e.g. 0x1A,0xF8 gives
			// 26*256+248 = 6904. Any other numChars leaves total at 0.
			if(numChars == 1)
			{
				total = (abBuffer.get(2));
			}
			else
			if(numChars == 2)
			{
				total = abBuffer.get(2) * 256 + abBuffer.get(3);
			}
			// Sign is added before scaling and bias after, e.g. 6904 with sign 0, divider 1,
			// factor 4, bias 0 gives 1726.
			result = ((((float) (total + sign)) * divider) / factor) + bias;
			return result;
		}),

		;
		private OBDComm.Calculator calculator;

		private OBDParamCalculator(OBDComm.Calculator calculator)
			{ this.calculator = calculator; }

		float parse(List<Integer> aBuffer, int charsUsed, int divideBy, float constantElement, int length, int byteNumber)
			{ return calculator.calculate(aBuffer, charsUsed, divideBy, constantElement, length, byteNumber); }

		float calculate(List<Integer> aBuffer, int charsUsed, int divideBy, float constantElement, int length, int byteNumber)
			{ return calculator.calculate(aBuffer, charsUsed, divideBy, constantElement, length, byteNumber); }

	}
