/*
 * Restricts an integer to m_min through m_max inclusive, renders that as "min <= x <= max", and
 * serialises the version char, minimum and maximum in that order.
 */
package ca.syberia.naqs.config;

/**
 * a closed range type constraint for integers.
 */
public class IntRange
    extends IntConstraint
{
    int m_max;
    int m_min;
    char m_version = '0';

    public IntRange(int newmin, int newmax) {
        m_max = newmax;
        m_min = newmin;
    }

    public int getMax() {
        return m_max;
    }
    
    public int getMin() {
        return m_min;
    }
    
    public String getDescription() {
        return new String(
            m_min
            + " <= x <= " + m_max);
    }

    public boolean isGood(int val) {
        // With min 1 and max 3, the values 1, 2 and 3 pass, while 0 and 4 fail.
        return ((val <= m_max) && (val >= m_min));
    }

    public void saveGuts(SerialOutStream strm) {
        strm.serialiseChar(m_version);
        strm.serialiseInt(m_min);
        strm.serialiseInt(m_max);
    }

    public void restoreGuts(SerialInStream strm) {
        m_version = strm.deserialiseChar();
        m_min = strm.deserialiseInt();
        m_max = strm.deserialiseInt();
    }
} // end class IntRange
