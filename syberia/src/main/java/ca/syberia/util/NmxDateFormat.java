package ca.syberia.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses times in UTC with English month and day names, whatever the local settings.
 * Times are given as seconds since 1970.
 */
public class NmxDateFormat
{
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String WORD_PATTERN = "yyyy-MM-dd-HH:mm:ss";

	private SimpleDateFormat format;

	public NmxDateFormat() {
		this(DEFAULT_PATTERN);
	}

	public NmxDateFormat(String pattern) {
		format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/** Formats a time in seconds since 1970, rounded to the millisecond. */
	public synchronized String format(double secondsSince1970) {
		return format.format(new Date(Math.round(secondsSince1970 * 1000.0)));
	}

	public synchronized Date parse(String text) throws ParseException {
		return format.parse(text);
	}

	/**
	 * Parses a time written as one word, yyyy-MM-dd-HH:mm:ss (UTC).
	 * @throws IllegalArgumentException if text has another form
	 */
	public static Date parseDate(String text) {
		SimpleDateFormat parser = new SimpleDateFormat(WORD_PATTERN, Locale.US);
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		parser.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = parser.parse(text, position);
		if ((date == null) || (position.getIndex() != text.length()))
			throw new IllegalArgumentException("date not in the form " + WORD_PATTERN + ": " + text);
		return date;
	}
}
