/*
 * Decodes the MIL flag and the stored trouble-code count from hex text.
 */
package com.sellevo.giaterm.obd.decoders;

public class NumberTroubleCodesDecoder implements Decoder
	{

	int          numberDTC;
	boolean      milOn;

	private int bitExtracted(int number, int p, int k)
	{
		// Returns k bits starting at 1-based bit p, e.g. number 22 (10110), p 2, k 3 gives 011 =
		// 3.
		return (((1<<k)-1) & (number >> (p-1)));
	}

	@Override
	public void decode(String aByteString)
		{
		// The text must hold at least eight hex characters, or substring throws.
		final byte a = (byte) Integer.parseInt(aByteString.substring(0, 2), 16);
		final byte b = (byte) Integer.parseInt(aByteString.substring(2, 4), 16);
		final byte c = (byte) Integer.parseInt(aByteString.substring(4, 6), 16);
		final byte d = (byte) Integer.parseInt(aByteString.substring(6, 8), 16);

		// The top bit is the flag and the low seven bits are the count, e.g. 0x83 gives milOn true
		// and numberDTC 3.
		milOn = (a & 0x80) != 0;
		numberDTC = (a & 0x7F);
		}

	}
