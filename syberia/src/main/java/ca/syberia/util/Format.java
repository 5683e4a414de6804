package ca.syberia.util;

import java.util.Locale;

/**
 * Formats single numbers with a printf pattern, such as "%10d" or "%.9f".
 */
public class Format
{
	private String pattern;

	public Format(String printfPattern) {
		pattern = printfPattern;
	}

	public String form(long value) {
		return String.format(Locale.US, pattern, new Object[] { Long.valueOf(value) });
	}

	public String form(double value) {
		return String.format(Locale.US, pattern, new Object[] { Double.valueOf(value) });
	}
}
