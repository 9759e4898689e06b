/*
 * ResponseException with the fixed message "NO DATA".
 */
package com.sellevo.giaterm.obd.exceptions;

public class NoDataException extends ResponseException
	{

	public NoDataException()
		{
		super( "NO DATA" );
		}

	}
