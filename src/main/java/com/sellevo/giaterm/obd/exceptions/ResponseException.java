package com.sellevo.giaterm.obd.exceptions;

import com.sellevo.giaterm.obd.OBDCommand;

/**
 * Unchecked. Each subclass passes the adapter's error text, which isError looks for in a reply.
 */
public class ResponseException extends RuntimeException
	{

	private final String message;
	private OBDCommand command;

	public ResponseException(String message)
		{
		super( message );
		this.message = message;
		}

	public void setCommand(OBDCommand command)
		{
		this.command = command;
		}

	public boolean isError(String response)
		{
		return response != null && response.contains( message );
		}

	}
