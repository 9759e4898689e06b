package com.sellevo.giaterm.utils;

import com.sellevo.giaterm.G;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * <p>
 * Reads from an application-private file. Lines are read through a
 * buffered reader on top of the file stream.
 * </p>
 */
public class FileReader extends StreamReader
{
	private InputStreamReader reader;
	private BufferedReader bufferedReader;

	/**
	 * Opens the file through openFileInput on G.activity. Lines are decoded with the platform
	 * default charset.
	 */
	FileReader(String filepath) throws FileNotFoundException
	{
		super(G.activity.openFileInput(filepath));
        reader = new InputStreamReader(stream);
        bufferedReader = new BufferedReader(reader);
	}

	@Override
    public String readLine() throws IOException
	{
	    // Returns null at end of file. Line terminators are stripped.
	    return bufferedReader.readLine();
	}
}
