package ca.syberia.naqs.config;

/**
 * This class defines a constraint that limits a long value to remain between
 * a specified maximum and minimum value (inclusive).
 *
 * @see IntRange
 */
public class LongRange extends LongConstraint {
    long m_max;
    long m_min;
    char m_version = '0';

    /**
     * Constructor for the LongRange.java object
     *
     * @param newmin minimum value of the range.
     * @param newmax maximum value of the range.
     */
    public LongRange(long newmin, long newmax) {
        // Nothing checks that min <= max; if min is greater than max, isGood rejects every value.
        m_max = newmax;
        m_min = newmin;
    }

    /**
     * Return the value of the range's maximum value
     *
     * @return maximum value of the range.
     */
    public long getMax() {
        return m_max;
    }

    /**
     * Return the value of the range's minimum value
     *
     * @return minimum value of the range.
     */
    public long getMin() {
        return m_min;
    }

    /**
     * Returns a text description of the constraint suitable for use in a
     * message to the user.
     *
     * @return the constraint's description.
     */
    public String getDescription() {
        // For LongRange(1, 10) this gives "1 <= x <= 10".
        return (new String(m_min + " <= x <= " + m_max));
    }

    /**
     * Tests whether a value falls within the range.
     *
     * @param val value to be tested.
     * @return true if the test value is within the range, false if
     * not.
     */
    public boolean isGood(long val) {
        // Both ends are inclusive: LongRange(1, 10) accepts 1 and 10 and rejects 0 and 11.
        return (val <= m_max) && (val >= m_min);
    }

    /**
     * Saves the object to a stream in the correct order.
     *
     * @param strm the stream on which the object is to be serialised.
     *             Must be a subclass of SerialOutStream.
     * @serial
     */
    public void saveGuts(SerialOutStream strm) {
        // Version first, then min before max.
        strm.serialiseChar(m_version);
        strm.serialiseLong(m_min);
        strm.serialiseLong(m_max);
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
        m_min = strm.deserialiseLong();
        m_max = strm.deserialiseLong();
    }

} // end class LongRange
