package com.sellevo.giaterm.utils;

import com.sellevo.giaterm.G;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class FileWriter extends StreamWriter
{
	public enum WriteMode
	{
		/**
		 * Create truncates an existing file. Append adds to its end.
		 */
		Create, Append;
	}

    private OutputStreamWriter writer;
    private BufferedWriter bufferedWriter;

	public FileWriter(String filepath) throws FileNotFoundException
	{
		this(filepath, WriteMode.Create);
	}
	public FileWriter(String filepath, String charsetName) throws FileNotFoundException
	{
	    this(filepath);
	    try
        {
            // Wraps the stream with the named charset. An unsupported one is printed and the
            // platform default kept.
            writer = new OutputStreamWriter(stream, charsetName);
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        bufferedWriter = new BufferedWriter(writer);
	}
	public FileWriter(String filepath, WriteMode mode)
	        throws FileNotFoundException
	{
		// MODE_APPEND is combined with MODE_PRIVATE, so appended files stay app-private.
		super(G.activity.openFileOutput(filepath, mode == WriteMode.Append ?
		        G.activity.MODE_PRIVATE | G.activity.MODE_APPEND :
		        G.activity.MODE_PRIVATE));
		// Lines go out in the platform default charset unless one is named.
		writer = new OutputStreamWriter(stream);
		bufferedWriter = new BufferedWriter(writer);
	}

    @Override
    public void writeLine(String line) throws IOException
    {
        // newLine writes the platform separator. Output stays buffered until the writer is flushed
        // or closed.
        bufferedWriter.write(line);
        bufferedWriter.newLine();
    }

    @Override
    public void close() throws IOException
    {
        // The buffered lines are written out before the stream is closed.
        bufferedWriter.flush();
        super.close();
    }
}
