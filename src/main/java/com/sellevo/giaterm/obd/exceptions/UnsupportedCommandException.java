/*
 * A reply error that isError matches against any reply containing its fixed text.
 */
package com.sellevo.giaterm.obd.exceptions;

/**
 * Fixed message, no arguments.
 */
public class UnsupportedCommandException extends ResponseException
	{

	public UnsupportedCommandException()
		{
		super( "UNSUPPORTED COMMAND" );
		}

	}
