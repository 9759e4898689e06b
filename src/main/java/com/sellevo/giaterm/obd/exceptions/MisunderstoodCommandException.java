/*
 * ResponseException whose message is the fixed text "?".
 */
package com.sellevo.giaterm.obd.exceptions;

public class MisunderstoodCommandException extends ResponseException
	{

	public MisunderstoodCommandException()
		{
		super( "?" );
		}

	}
