package ca.syberia.util;

/**
 * A LogConfig as read from a configuration file. The verbosity is given by name (DEBUG, VERBOSE,
 * INFO, WARNING, ERROR or FATAL); an unknown name gives INFO.
 */
public class AppLogConfig implements LogConfig
{
	private String fileName;
	private String directory;
	private int verbosity;

	public AppLogConfig(String fileName, String directory, String verbosityName) {
		this.fileName = fileName;
		this.directory = directory;
		verbosity = Log.parseVerbosity(verbosityName);
	}

	public String getLogFilename() {
		return fileName;
	}

	public String getLogDirectory() {
		return directory;
	}

	public int getVerbosity() {
		return verbosity;
	}
}
