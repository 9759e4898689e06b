package com.sellevo.giaterm.obd;

import java.util.List;

public enum OBDParamCalculator
	{

		LINEAR((List<Integer> input, int resultLength, int factor, float divider, int offset, int offsetPhys) ->
		{
			int total = 0;
			float result = 0;
			// Data bytes start at index 2. Two bytes combine big-endian, e.g. 0x1A,0xF8 gives
			// 26*256+248 = 6904. Any other resultLength leaves total at 0.
			if(resultLength == 1)
			{
				total = (input.get(2));
			}
			else
			if(resultLength == 2)
			{
				total = input.get(2) * 256 + input.get(3);
			}
			// The offset is added before scaling and offsetPhys after, e.g. 6904 with offset 0,
			// factor 1, divider 4, offsetPhys 0 gives 1726.
			result = ((((float) (total + offset)) * factor) / divider) + offsetPhys;
			return result;
		}),

		;
		private OBDComm.Calculator calculator;

		private OBDParamCalculator(OBDComm.Calculator calculator)
			{ this.calculator = calculator; }

		float parse(List<Integer> input, int resultLength, int factor, float divider, int offset, int offsetPhys)
			{ return calculator.calculate(input, resultLength, factor, divider, offset, offsetPhys); }

		float calculate(List<Integer> input, int resultLength, int factor, float divider, int offset, int offsetPhys)
			{ return calculator.calculate(input, resultLength, factor, divider, offset, offsetPhys); }

	}
