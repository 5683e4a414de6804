package ca.syberia.util;

/**
 * Receives the debugging messages passed on by Log.debug(source, message), apart from the log
 * and its verbosity.
 */
public interface Debugger
{
	public void report(Object source, String message);

	public void report(String message);
}
