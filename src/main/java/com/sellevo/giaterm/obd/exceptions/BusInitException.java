/*
 * ResponseException with the fixed message "BUS INIT... ERROR".
 */
package com.sellevo.giaterm.obd.exceptions;

public class BusInitException extends ResponseException
	{

	public BusInitException()
		{
		super( "BUS INIT... ERROR" );
		}

	}
