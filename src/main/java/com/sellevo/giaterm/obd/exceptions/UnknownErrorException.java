/*
 * ResponseException with the fixed message "ERROR".
 */
package com.sellevo.giaterm.obd.exceptions;

public class UnknownErrorException extends ResponseException
	{

	public UnknownErrorException()
		{
		super( "ERROR" );
		}

	}
