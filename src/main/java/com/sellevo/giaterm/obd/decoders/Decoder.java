/*
 * Contract for classes that decode a response given as text.
 */
package com.sellevo.giaterm.obd.decoders;

public interface Decoder
	{
	public void decode(String aByteString);
	}
