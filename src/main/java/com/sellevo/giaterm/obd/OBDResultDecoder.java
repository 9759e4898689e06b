/*
 * Holds a nested decoder interface that takes a response string.
 */
package com.sellevo.giaterm.obd;

public class OBDResultDecoder
	{
	interface Decoder
		{
		public void decode(String aByteString);
		}
	}
