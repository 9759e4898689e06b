/*
 * Splits hex text into four-character trouble codes, with an optional leading count byte, and
 * records whether the number of codes matches that count.
 */
package com.sellevo.giaterm.obd.decoders;

import com.sellevo.giaterm.obd.OBDDiagnosticTroubleCode;

import java.util.ArrayList;

public class TroubleCodesDecoder implements Decoder
	{

	int numCodes;
	String saeCodes;
	final ArrayList<OBDDiagnosticTroubleCode> codeList = new ArrayList<OBDDiagnosticTroubleCode>();
	boolean wellFormed;

	public void decode(String aByteString)
		{
		wellFormed = false;
		codeList.clear();
		boolean first = true;
		// A length of 2 modulo 4 means a two-character count comes first, e.g. ten characters give
		// a count and two codes. Any length that is not 0 or 2 modulo 4 returns with wellFormed
		// false.
		if(aByteString.length()%4 == 2)
			{
			first = false;
			// The byte cast makes counts above 0x7F negative.
			numCodes = (byte) Integer.parseInt(aByteString.substring(0, 2), 16);
			}
		else if(aByteString.length()%4 != 0)
			{
			return;
			}

		int count = 0;
		for(int i = first ? 0 : 2; i < aByteString.length(); i += 4)
			{
			OBDDiagnosticTroubleCode code = OBDDiagnosticTroubleCode.parse(aByteString.substring(i, i + 4));
			if(code != null)
				{
				codeList.add(code);
				}
			// Each chunk is counted, including those parse rejects.
			++count;
			}
		// Without a count byte the text is taken as well formed.
		if(first || count == numCodes)
			{
			wellFormed = true;
			}
		}

	}
