/*
 * ResponseException with the fixed message "UNABLE TO CONNECT".
 */
package com.sellevo.giaterm.obd.exceptions;

public class UnableToConnectException extends ResponseException
	{

	public UnableToConnectException()
		{
		super( "UNABLE TO CONNECT" );
		}

	}
