package com.sellevo.giaterm.utils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class IniWriter
{

	/**
	 * All writes are skipped when this is null.
	 */
	DataWriter writer;

	/**
	 * Creates writer to generate an INI file out of plain sections and
	 * key/value data.
	 * 
	 * @param writer target writer; writes are skipped when null
	 */
	public IniWriter(DataWriter writer)
	{
		this.writer = writer;
	}

	/**
	 * Writes section.
	 * 
	 * @param section section name
	 * @throws IOException 
	 */
	public void writeSection(String section) throws IOException
	{
		if (writer != null)
		{
			// Produces "[section]". Lines always end in '\n', whatever the platform separator.
			writer.write("[");
			writer.write(section);
			writer.write("]\n");
		}
	}

	/**
	 * Writes key/value data.
	 * 
	 * @param key setting key
	 * @param value setting value
	 * @throws IOException 
	 */
	public void writeSetting(String key, String value) throws IOException
	{
		if (writer != null)
		{
			// Produces "key = value". Keys and values are written as given, with no escaping.
			writer.write(key);
			writer.write(" = ");
			writer.write(value);
			writer.write("\n");
		}
	}

	/**
	 * Creates a new Ini file and returns the IniWriter for writing sections and
	 * settings. Close the underlying writer to finish writing the Ini file.
	 * 
	 * @param filepath file to create
	 * @throws FileNotFoundException 
	 */
	public static IniWriter create(String filepath) throws FileNotFoundException
	{
		// Create mode truncates any existing file of that name.
		FileWriter writer = new FileWriter(filepath, FileWriter.WriteMode.Create);
		return new IniWriter(writer);
	}
}
