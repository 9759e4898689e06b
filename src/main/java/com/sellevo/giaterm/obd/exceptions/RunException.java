/*
 * Unchecked exception that wraps another throwable as its cause.
 */
package com.sellevo.giaterm.obd.exceptions;

public class RunException extends RuntimeException
{

	public RunException(Throwable cause)
		{
		super( cause );
		}

}
