/*
 * Implements ErrorLog by turning each accepted entry into one text line and passing it to
 * report(String), which prints to System.out. Subclasses can override report(String),
 * getDateFormat and getSource. Every public report path filters on the verbosity threshold, then
 * funnels through buildReport into the four-argument form that prepends the severity letter and a
 * GMT timestamp. A line holds the severity letter, the date, the source label, a 16-character
 * padded name, the error number in parentheses and the message.
 */
package ca.syberia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * provides ability to direct Log messages to System.out
 *
 */

public class PrintLog implements ErrorLog {
	static final String PAD_STRING = "................";
	static final int PAD_LENGTH = PAD_STRING.length();
	private int verbosity = Log.INFO;
	private String localSource = "";
	/**
	 * Built in the field initializer, so an overriding getDateFormat runs during construction,
	 * before a subclass's own fields are set.
	 */
	private DateFormat dateFormatter = new SimpleDateFormat(getDateFormat());

	public PrintLog() {
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
    
    protected String getDateFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }

	/**
	 * report data to log.  May be overridden to send to a log file or elsewhere.
	 */
	protected void report(String logOutput) {
		System.out.println(logOutput);
	}

	/**
	 * Pads with dots, then cuts to 16 characters, so "DataBuffer" becomes "DataBuffer......" and
	 * longer names lose their tail.
	 */
	private String getPaddedName(String name) {
		StringBuffer buff = new StringBuffer();
		buff.append(name);
		buff.append(PAD_STRING);
		buff.setLength(PAD_LENGTH);
		return buff.toString();

	}
	private String getClassName(Object obj) {
		// Drops the package prefix; with no dot, lastIndexOf gives -1 and the whole name is kept.
		String className = obj.getClass().getName();
		return className.substring(className.lastIndexOf('.')+1, className.length());
	}

    //
    // Implement ErrorLog interface
    //
    public synchronized void report(Object obj, int errNum, int severity, String message) {
        if (severity < 0 || severity > Log.FATAL) {
            throw new IndexOutOfBoundsException("illegal log severity: " + severity);
        }
        else {
            if(severity >= verbosity) buildReport(getClassName(obj), errNum, severity, message);
        }
    }

    public synchronized void report(String name, int errNum, int severity, String message) {
        if (severity < 0 || severity > Log.FATAL) {
            throw new IndexOutOfBoundsException("illegal log severity: " + severity);
        }
        else {
            if(severity >= verbosity) buildReport(name, errNum, severity, message);
        }
    }

    /**
     * reports timestamped event data; out-of-range severities are reported as Log.UNKNOWN.
     */
    public synchronized void report(int severity, long timeReportedMillis, String labelString, String message) {
		// Unlike the name-based forms, out-of-range severities are not rejected but become UNKNOWN
		// (6). That is above any verbosity setVerbosity allows, so such entries are always printed
		// with label 'X'.
		if((severity < 0 || severity > Log.FATAL)) severity = Log.UNKNOWN;
        if(severity >= verbosity) buildReport(severity, timeReportedMillis, labelString, message);
    }

    public synchronized void report(int severity, int errNum, long timeReportedMillis, String sourceName, String message) {
        if((severity < 0 || severity > Log.FATAL)) severity = Log.UNKNOWN;
		if(severity >= verbosity) buildReport(severity, errNum, timeReportedMillis, sourceName, message);
    }    

    private void buildReport(String name, int errNum, int severity, String message) {
        buildReport(severity , System.currentTimeMillis(), getSource(), getPaddedName(name) + "(" + errNum + ") " + message);
    }

    private void buildReport(int severity, int errNum, long timeReportedMillis, String sourceName, String message) {
		buildReport(severity, timeReportedMillis, getSource(), getPaddedName(sourceName) + "(" + errNum + ") " + message);
    }

    private void buildReport(int severity, long timeReportedMillis, String labelString, String message) {
        report(new StringBuffer().append(Log.severityLabel[
                    severity]).append(" ").append(dateFormatter.format(new Date(timeReportedMillis)))
               .append(" ").append(labelString).append(" ").append(message).toString());
    }

	public void setSource(String source) {
		localSource = source;
	}

	protected String getSource() {
		return localSource;
	}

	/** Gets the current verbosity of the application. */
	public int getVerbosity() {
		return verbosity;
	}

	/** sets the 'threshhold' log level.  Log entries with levels lower than the verbosity
		aren't reported. */
	public void setVerbosity(int val) {
		if ((val >= 0) && (val <= Log.FATAL)) {
			if (verbosity != val) {
				verbosity = val;
				// Goes through the static Log, so it reaches this instance only if it is the
				// installed log, and then only when the new verbosity is INFO or lower.
				Log.report(this, 1, Log.INFO, "Log verbosity set to "+Log.verbosityName[verbosity]);
			}
		}
		else {
			throw new IndexOutOfBoundsException("Invalid log verbosity setting");
		}
	}
}
