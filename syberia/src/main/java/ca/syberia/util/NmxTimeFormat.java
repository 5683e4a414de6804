/*
 * Formats a millisecond duration as an optional day count followed by zero-padded hours, minutes,
 * seconds and milliseconds, peeling off each unit with division and remainder from largest to
 * smallest.
 */
package ca.syberia.util;

public class NmxTimeFormat {
    private static final int LENGTH_OF_SECOND = 1000;
    private static final int LENGTH_OF_MINUTE = 60 * LENGTH_OF_SECOND;
    private static final int LENGTH_OF_HOUR = 60 * LENGTH_OF_MINUTE;
    private static final int LENGTH_OF_DAY = 24 * LENGTH_OF_HOUR;

    /**
     *
     * Format a duration in milliseconds as
     * <br>"15:59:59.234" for a duration of less than a day or
     * <br>"3d 15:59:59.234" for a duration of a day or more (eg 3 days)
     *
     * @param timeInMs
     * @return "[Nd ]HH:MM:SS.mmm"
     */
    public String format(long timeInMs) {
        StringBuffer ret = new StringBuffer();
	    boolean nonZeroFound = false;

        long val = timeInMs / LENGTH_OF_DAY; // !val = days
        timeInMs = timeInMs % LENGTH_OF_DAY;
        if (val > 0) {
            ret.append(val);
            ret.append("d ");
        }
        // Set regardless of the day count, so hours, minutes and seconds are always printed: 5 ms
        // gives "00:00:00.005", and 90061001 ms splits into 1 day, 1 h, 1 min, 1 s and 1 ms,
        // giving "1d 01:01:01.001".
        nonZeroFound = true;

        val = timeInMs / LENGTH_OF_HOUR; // !val = hours
        timeInMs = timeInMs % LENGTH_OF_HOUR;
        if (val > 0 || nonZeroFound) {
            ret.append( toDigitString(val, 2) );
            ret.append(":");
            nonZeroFound = true;
        }

        val = timeInMs / LENGTH_OF_MINUTE; // !val = mins
        timeInMs = timeInMs % LENGTH_OF_MINUTE;
        if (val > 0 || nonZeroFound) {
            ret.append( toDigitString(val, 2) );
            ret.append(":");
        }

        val = timeInMs / LENGTH_OF_SECOND; // !val = secs
        timeInMs = timeInMs % LENGTH_OF_SECOND;
        if (val > 0 || nonZeroFound) {
            ret.append( toDigitString(val, 2) );
            ret.append(".");
            ret.append( toDigitString(timeInMs, 3) ); // milliseconds
        }

        return ret.toString();
    }

    /**
     * Prefixes numDigits-1 zeros, then keeps the last numDigits characters: 7 with 2 digits gives
     * "07" and 5 with 3 gives "005". A value with more digits is cut to its low digits, e.g. 123
     * with 2 gives "23".
     */
    private String toDigitString(long theval, int numDigits) {
        StringBuffer strVal = new StringBuffer();

        switch (numDigits) {
            case 2:
                strVal.append("0");
                break;
            case 3:
                strVal.append("00");
                break;
            default:
                for (int i=1; i<numDigits; i++) {
                    strVal.append("0");
                }
        }
        strVal.append(theval);

        int slen = strVal.length();
        if (slen == numDigits) {
            return strVal.toString();
        }
        else {
            return strVal.substring(slen-numDigits, slen);
        }
    }
}
