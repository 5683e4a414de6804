package ca.syberia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The application log: a PrintLog that writes one file a day in its directory. The date goes in
 * before the extension, so DataServer.log becomes DataServer_20261217.log (UTC date); a name
 * without a dot gets the date at its end. The file of the day is appended to.
 */
public class AppLog extends PrintLog
{
	private NmxDateFormat dateFormat = new NmxDateFormat("yyyyMMdd");
	private NmxDateFormat timeFormat = new NmxDateFormat("HHmmss");
	private String directory;
	private String baseName;
	private String extension;
	private String fileDate;
	private File file;
	private PrintWriter out;

	public AppLog(String logPath, String logFileName, int msgThreshold) throws IOException {
		this(logPath, logFileName);
		setVerbosity(msgThreshold);
	}

	public AppLog(String logPath, String logFileName) throws IOException {
		directory = logPath;
		baseName = logFileName;
		extension = "";
		int lastDot = logFileName.lastIndexOf('.');
		if (lastDot >= 0) {
			baseName = logFileName.substring(0, lastDot) + "_";
			extension = logFileName.substring(lastDot);
		}
		new File(directory).mkdirs();
		openFile(currentDate());
	}

	/** Writes in the working directory. */
	public AppLog(String logFileName, int msgThreshold) throws IOException {
		this(".", logFileName, msgThreshold);
	}

	public AppLog(String logFileName) throws IOException {
		this(".", logFileName);
	}

	public AppLog(LogConfig config) throws IOException {
		this(config.getLogDirectory(), config.getLogFilename(), config.getVerbosity());
	}

	/** Returns the UTC date of today as yyyyMMdd, the date in the file name. */
	protected String currentDate() {
		return dateFormat.format(System.currentTimeMillis() / 1000.0);
	}

	private void openFile(String date) throws IOException {
		file = new File(directory, baseName + date + extension);
		out = new PrintWriter(new FileWriter(file, true));
		fileDate = date;
	}

	private void closeFile() {
		if (out != null)
			out.close();
		out = null;
	}

	/** Writes to the console while no file is open. */
	protected synchronized void report(String logOutput) {
		if (out == null) {
			super.report(logOutput);
			return;
		}
		out.println(logOutput);
		out.flush();
	}

	/**
	 * Goes on in the new day's file once the date has changed.
	 * @return true if the file was changed
	 */
	public synchronized boolean reopenOnNewDate() {
		String date = currentDate();
		if (date.equals(fileDate))
			return false;
		closeFile();
		try {
			openFile(date);
		}
		catch (IOException e) {
			super.report("Cannot open log file " + file + ": " + e.getMessage());
		}
		return true;
	}

	/**
	 * Renames the file with the time of day added (DataServer_20261217_193005.log) and starts a
	 * fresh file under the day's name.
	 */
	public synchronized void move() throws IOException {
		closeFile();
		File old = file;
		File moved = new File(directory, baseName + fileDate + "_"
			+ timeFormat.format(System.currentTimeMillis() / 1000.0) + extension);
		boolean renamed = old.renameTo(moved);
		openFile(currentDate());
		if (!renamed)
			throw new IOException("Cannot rename " + old + " to " + moved);
	}
}
