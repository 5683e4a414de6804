package ca.syberia.util;

/**
 * Where an application log is written and how much goes in it.
 */
public interface LogConfig
{
	/** The log file name, such as DataServer.log; AppLog adds the date to it. */
	public String getLogFilename();

	public String getLogDirectory();

	/** One of Log.DEBUG through Log.FATAL. */
	public int getVerbosity();
}
