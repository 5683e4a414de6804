package ca.syberia.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a configuration file made of "[Section]" lines and "label = value" lines, in order.
 * Blank lines and lines starting with ';' or '#' are skipped. Labels and section names match
 * without regard to case.
 */
public class SimpleParser
{
	private String fileName;
	private ArrayList lines = new ArrayList();
	private int next = 0;

	/**
	 * Reads the whole file.
	 * @throws java.io.FileNotFoundException if the file is missing
	 */
	public SimpleParser(String fileName) throws IOException
	{
		this.fileName = fileName;
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if ((line.length() > 0) && !line.startsWith(";") && !line.startsWith("#"))
					lines.add(line);
			}
		}
		finally {
			reader.close();
		}
	}

	private static boolean isHeader(String line) {
		return line.startsWith("[") && line.endsWith("]");
	}

	private static boolean isParam(String line) {
		return !isHeader(line) && (line.indexOf('=') > 0);
	}

	private static String labelOf(String line) {
		return line.substring(0, line.indexOf('=')).trim();
	}

	/** Moves past the next "[name]" line. */
	public void getHeader(String name) throws IOException
	{
		for (int i = next; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			if (isHeader(line) && line.substring(1, line.length() - 1).trim().equalsIgnoreCase(name)) {
				next = i + 1;
				return;
			}
		}
		throw new IOException("section [" + name + "] not found in " + fileName);
	}

	/** Returns the value of the next line, which must have the given label, and moves past it. */
	public String readString(String label) throws IOException
	{
		if (!isNextLineParam() || !peekLabel().equalsIgnoreCase(label))
			throw new IOException(label + " expected in " + fileName
				+ (next < lines.size() ? ", found: " + lines.get(next) : ", found end of file"));
		String line = (String) lines.get(next++);
		return line.substring(line.indexOf('=') + 1).trim();
	}

	public int readInt(String label) throws IOException
	{
		String value = readString(label);
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			throw new IOException(label + " is not a number in " + fileName + ": " + value);
		}
	}

	/** Returns true if there is a next line and it is a "label = value" line. */
	public boolean isNextLineParam() {
		return (next < lines.size()) && isParam((String) lines.get(next));
	}

	/** Returns the label of the next line without moving, or null if it is not a parameter. */
	public String peekLabel() {
		return isNextLineParam() ? labelOf((String) lines.get(next)) : null;
	}
}
