package ca.syberia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A PrintLog that appends its reports to one file.
 */
public class FileLog extends PrintLog
{
	private PrintWriter out;

	public FileLog(String fileName) throws IOException {
		this(null, fileName);
	}

	/** A null directory takes fileName as it is. */
	public FileLog(String directory, String fileName) throws IOException {
		out = new PrintWriter(new FileWriter(new File(directory, fileName), true));
	}

	protected synchronized void report(String logOutput) {
		out.println(logOutput);
		out.flush();
	}
}
