/*
 * ResponseException with the fixed message "STOPPED".
 */
package com.sellevo.giaterm.obd.exceptions;

public class StoppedException extends ResponseException
	{

	public StoppedException()
		{
		super( "STOPPED" );
		}

	}
