/*
 * Unchecked exception that puts "Error reading response " before the given text.
 */
package com.sellevo.giaterm.obd.exceptions;

public class NonNumericResponseException extends RuntimeException
	{

	public NonNumericResponseException(String msg)
		{
		super( "Error reading response " + msg);
		}

	}
