package ca.syberia.naqs.config;

/**
 * This class defines a constraint that limits the length of a string value
 * to remain between a specified maximum and minimum value (inclusive).
 *
 * @see Constraint
 */
public class StringRange extends StringConstraint {
    /**
     * Both constructors overwrite these defaults.
     */
    int m_maxlen = 8;
    int m_minlen = 0;
    char m_version = '0';

    /**
     * Constructor for the StringRange object.
     * The string length may take any value between zero and the
     * maximum string length.
     *
     * @param max the maximum allowed number of characters in the string.
     */
    public StringRange(int max) {
        super();
        m_maxlen = max;
        m_minlen = 0;
    }

    /**
     * Constructor for the StringRange object.
     * The string length may take any value between the maximum and
     * minimum string length values.
     *
     * @param min the minimum allowed number of characters in the string.
     * @param max the maximum allowed number of characters in the string.
     */
    public StringRange(int min, int max) {
        // Neither bound is checked; if min is greater than max, every string fails.
        super();
        m_maxlen = max;
        m_minlen = min;
    }

    /**
     * Returns a text description of the constraint suitable for use in a
     * message to the user.
     *
     * @return the constraint's description.
     */
    public String getDescription() {
        // StringRange(8) gives "0 <= length <= 8".
        return (new String(m_minlen + " <= length <= " + m_maxlen));
    }

    /**
     * Tests that a String value's length lies within the allowed range.
     *
     * @param s string value to be set.
     * @return true if the string is good, false if it is too long or too short.
     */
    public boolean isGood(String s) {
        // Length counts UTF-16 chars, as String.length does, so a character outside the Basic
        // Multilingual Plane counts as 2. StringRange(8) accepts "" through 8 chars; a null string
        // throws NullPointerException here.
        return (s.length() <= m_maxlen) && (s.length() >= m_minlen);
    }

    /**
     * Saves the object to a stream in the correct order.
     *
     * @param strm the stream on which the object is to be serialised.
     *             Must be a subclass of SerialOutStream.
     * @serial
     */
    public void saveGuts(SerialOutStream strm) {
        strm.serialiseChar(m_version);
        // Version first, then min before max.
        strm.serialiseInt(m_minlen);
        strm.serialiseInt(m_maxlen);
    }

    /**
     * Restores the object from a stream in the correct order.
     *
     * @param strm the stream form which the object is to be extracted.
     *             Must be a subclass of SerialInStream
     * @serial
     */
    public void restoreGuts(SerialInStream strm) {
        m_version = strm.deserialiseChar();
        m_minlen = strm.deserialiseInt();
        m_maxlen = strm.deserialiseInt();
    }

} // end class StringRange
