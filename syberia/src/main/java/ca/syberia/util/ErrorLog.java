package ca.syberia.util;

/**
 * provides the interface which facilitates the construction of an error
 * logging mechanism independent of other application components.
 * Optionally supports source name and minimum log level.
 * Checking the log level is very inexpensive.
 * Log entries with levels lower than the minimum aren't reported.
 */
public interface ErrorLog {

    /**
     * report standard log data.  Source is object.  Severity is one of the
     * severity constants defined in Log (Log.DEBUG through Log.FATAL).
     */
    public void report(Object source, int errNum, int severity, String message);

    /**
     * report standard log data.  Source is String (typically class name).
     * Severity is one of the severity constants defined in Log (Log.DEBUG through Log.FATAL).
     */
    public void report(String source, int errNum, int severity, String message);

    /**
     * report timestamped event data directly to the log.
     */
    public void report(int severity, long timeReportedMillis, String labelString, String message);
    /**
     * Same as the timestamped report above, but also carries an error number and a source name.
     * PrintLog maps severities outside DEBUG..FATAL to UNKNOWN here instead of throwing.
     */
    public void report(int severity, int errNum, long timeReportedMillis, String sourceName, String message);

    /**
     * sets the 'threshhold' log level.  Log entries with levels lower than the verbosity
     * aren't reported.
     */
    public void setVerbosity(int newVerbosity);

    /**
     * returns the current verbosity level
     */
    public int getVerbosity();

}
