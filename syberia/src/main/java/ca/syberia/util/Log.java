package ca.syberia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

/**
 * facilitates debugging by providing a consistent set of logging interfaces.
 * Enhances on the basics by supporting source name and minimum log level.
 * Checking the log level is very inexpensive.
 * Log entries with levels lower than the minimum aren't reported.
 */
public class Log {
	/**
	 * These values are ordered. isOn compares them with <=, and they index severityLabel and
	 * verbosityName, so reordering or renumbering changes filtering and labels.
	 */
	public static final int DEBUG = 0; // extra verbose info. Can kill speed.  Don't use too liberally.
	public static final int VERBOSE = 1; // consider keeping this in main code.  Still fairly verbose.
	public static final int INFO = 2; // report normal info such as before/after synchronized operations.
	public static final int WARNING = 3; // warn the user, but clearly we're recovering.
	public static final int ERROR = 4; // there was an error that needs attention.
	public static final int FATAL = 5; // absolutely can not heal this.  System is unstable and will not recover well
	public static final int UNKNOWN = 6; // for situations that should never happen.

	/**
	 * Both arrays are indexed by severity. severityLabel also covers UNKNOWN ('X'), but
	 * verbosityName stops at FATAL, so UNKNOWN has no name and cannot be parsed.
	 */
	public static final char[] severityLabel = {'D','V','I','W','E','F','X'};
	public static final String[] verbosityName = {"DEBUG","VERBOSE","INFO","WARNING","ERROR","FATAL"};

	/**
	 * While no log is installed, isOn is always false and every report is silently dropped.
	 */
	private static ErrorLog log = null;
	private static Debugger debugger = null;


	/** returns true if debug messages are reported. */
	public static boolean isDebug() {
        return isOn(DEBUG);
	}

	public static boolean isVerbose() {
        return isOn(VERBOSE);
	}

	public static boolean isInfo() {
        return isOn(INFO);
	}

	public static boolean isWarning() {
        return isOn(WARNING);
	}

	public static boolean isError() {
        return isOn(ERROR);
	}
	public static boolean isFatal() {
        return isOn(FATAL);
	}
    /**
     * A level is on when the installed verbosity is at or below it. For example, with verbosity
     * WARNING (3), isOn(INFO) is false and isOn(ERROR) is true.
     */
    public static boolean isOn(int level) {
        return (log != null)?log.getVerbosity() <= level:false;
    }

	/** Reports a debugging message (if DEBUG is on). */
	public static void debug(String source, int errNum, String message) {
		// The isOn check also guards against a null log, because it returns false when none is
		// installed.
		if(isOn(DEBUG))
		log.report(source, errNum, DEBUG, message);
	}

	/** Reports a verbose message (to be displayed if 'verbose' is on). */
	public static void verbose(String source, int errNum, String message){
		if(isOn(VERBOSE))
		log.report(source, errNum, VERBOSE, message);
	}

	/** Reports info messages (for info or less verbosity). */
	public static void info(String source, int errNum, String message){
		if(isOn(INFO))
		log.report(source, errNum, INFO, message);
	}

	/** Reports a warning (for warning verbosity or less). */
	public static void warning(String source, int errNum, String message){
		if(isOn(WARNING))
		log.report(source, errNum, WARNING, message);
	}

	/** Reports an error (for error verbosity or less). */
	public static void error(String source, int errNum, String message){
		if(isOn(ERROR))
		log.report(source, errNum, ERROR, message);
	}

	/**
	 * The stack trace text is built before the ERROR level is checked, so it is paid for even when
	 * errors are off.
	 */
	public static void error(String source, int errNum, String message, Throwable t) {
		Log.error(source, errNum, appendStackTrace(message, t));
	}

	/** Reports a fatal error condition (for any verbosity which is turned on).
	*  Fatal errors require the application to terminate or at least take some action.
	*/
	public static void fatal(String source, int errNum, String message){
		if(isOn(FATAL))
		log.report(source, errNum, FATAL, message);
	}

	/** sends a message to the log specifying the <code>source</code> object and
		an integer <code>errNum</code> to identify the message type. */
	public static void debug(Object source, int errNum, String message) {
		if(isOn(DEBUG))
		log.report(source, errNum, DEBUG, message);
	}

	/** Reports a verbose message (to be displayed if 'verbose' is on). */
	public static void verbose(Object source, int errNum, String message){
		if(isOn(VERBOSE))
		log.report(source, errNum, VERBOSE, message);
	}

	/** Reports info messages (for info or less verbosity). */
	public static void info(Object source, int errNum, String message){
		if(isOn(INFO))
		log.report(source, errNum, INFO, message);
	}

	/** Reports a warning (for warning verbosity or less). */
	public static void warning(Object source, int errNum, String message){
		if(isOn(WARNING))
		log.report(source, errNum, WARNING, message);
	}
	
	public static void warning(String source, int errNum, String message, Throwable t) {
		Log.warning(source, errNum, appendStackTrace(message, t));
	}

	public static void warning(Object source, int errNum, String message, Throwable t) {
		Log.warning(source, errNum, appendStackTrace(message, t));
	}


	/** Reports an error (for error verbosity or less). */
	public static void error(Object source, int errNum, String message){
		if(isOn(ERROR))
		log.report(source, errNum, ERROR, message);
	}
	
	public static void error(Object source, int errNum, String message, Throwable t) {
		Log.error(source, errNum, appendStackTrace(message, t));
	}

	

	/** Reports a fatal error condition (for any verbosity which is turned on).
	 *  Fatal errors require the application to terminate or at least take some action.
	 */
	public static void fatal(Object source, int errNum, String message){
		if(isOn(FATAL))
		log.report(source, errNum, FATAL, message);
	}

	/** Reports a log message to be displayed if a particular message severity is turned on.
	 <BR><CODE>Log.Verbosity</CODE> specifies the types of messages to be displayed. All
	 * types lower than the verbosity setting are ignored.
	 * @param source The source object of the message
	 * @param errNum the message type (for sorting).
	 * @param severity the severity of the message, which can be as follows:
	 * <UL>
	 * <LI> <CODE>Log.DEBUG</CODE> - extra verbose debugging information that is not normally shown.
	 * <LI> <CODE>Log.VERBOSE</CODE> - it's in the main code, but very verbose
	 * <LI> <CODE>Log.INFO</CODE> - information regarding the state of the application
	 * <LI> <CODE>Log.WARNING</CODE> - a condition that the application has adjusted for
	 * <LI> <CODE>Log.ERROR</CODE> - there was an error and the user should be notified
	 * <LI> <CODE>Log.FATAL</CODE> - the application is in a very unstable state and will probably not recover
	 * </UL>*/
	public static void report(Object source, int errNum, int severity, String message) {
		// No level check here; filtering is left to the ErrorLog implementation.
		if(log != null) log.report(source, errNum, severity, message);
	}

	/** sends a message to the log specifying the <b>source label</b> into the log and
		an integer <code>errNum</code> to identify the message type. */
	public static void report(String source, int errNum, int severity, String message) {
		if(log != null) log.report(source, errNum, severity, message);
	}

	/** sends event data to the log. Ideal method to use when sending out pregenerated messages.
		Allows you to specify a severity, time, label, and a message.
	 */
	public static void report(int severity, long timeReportedMillis, String labelString, String message) {
		if(log != null) log.report(severity, timeReportedMillis, labelString, message);
	}

	/** passes a message to the installed debugger, if any. */
	public static void debug(Object source, String message) {
		// The debugger is separate from the log and is not filtered by verbosity.
		if(debugger != null) {
			debugger.report(source, message);
		}
	}
	public static void debug(String message) {
		if(debugger != null) {
			debugger.report(message);
		}
	}

	/** Gets the current verbosity of the application. */
	public static int getVerbosity() {
		// Returns UNKNOWN when no log is installed.
		return log != null?log.getVerbosity():UNKNOWN;
	}

	/** sets the 'threshhold' log level.  Log entries with levels lower than the verbosity
		aren't reported. */
	public static void setVerbosity(int val) {
		if(log != null) log.setVerbosity(val);
	}

	/** parse a String and return appropriate log severity int. Uses INFO as default. */
	public static int parseVerbosity(String verbosityString) {
		// Names match case-insensitively against verbosityName. An unmatched string gives INFO,
		// and a null string throws NullPointerException.
		int result = INFO;
		for (int i=0; i<verbosityName.length; i++) {
			if (verbosityString.toUpperCase().equals(verbosityName[i])) {
				result = i;
				break;
			}
		}
		return result;
	}

    /**
     * provides access point for Log to an ErrorLog instance
     *
     * @param aLog
     */
    public static void installLog(ErrorLog aLog) {
        // Replaces any previous log. Passing null turns all reporting off.
        log = aLog;
    }

    public static void installDebugConsole(Debugger aDebugger) {
        debugger = aDebugger;

    }

    /**
     * Flattens the message and stack trace onto one line. Each line is trimmed and followed by " &
     * ", so the result ends with " & ". Splitting is on '\n' only, and trim also removes any '\r'.
     */
    public static String appendStackTrace(String message, Throwable t) {
        try {
            StringWriter strings = new StringWriter();
            strings.write("           ****EXCEPTION***exception--->    ");
            strings.write(message);
            strings.write(": ");

            PrintWriter writer = new PrintWriter(strings);
            t.printStackTrace(writer);
            StringTokenizer tokens = new StringTokenizer(strings.toString(), "\n");
            StringBuffer answer = new StringBuffer();
            while (tokens.hasMoreTokens()) {
                answer.append(tokens.nextToken().trim());
                answer.append(" & ");
            }
            return answer.toString();
        }
        catch (Exception e) {
            // Fallback if building the text fails. The inner catch covers t's toString throwing
            // too.
            try {
                return "[Problem reporting error] " + message + " " + t;
            }
            catch (Exception e2) {
                return message;
            }
        }
     }
}
