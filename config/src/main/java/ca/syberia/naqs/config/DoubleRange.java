/*
 * Accepts a double when it lies between m_min and m_max inclusive, describes that range as text,
 * and writes and reads the version char, minimum and maximum in that order.
 */
package ca.syberia.naqs.config;

/**
 * A closed range type constraint for doubles.
 */
public class DoubleRange
    extends DoubleConstraint
{
    double m_max;
    double m_min;
    char m_version = '0';

    public DoubleRange(double newmin, double newmax)
    {
        m_max = newmax;
        m_min = newmin;
    }

    public double getMax()
    {
        return m_max;
    }
    public double getMin()
    {
        return m_min;
    }
    public String getDescription()
    {
        return new String(
            m_min
            + " <= x <= " + m_max);
    }

    /**
     * Checks whether the value lies within the closed range.
     * @see DoubleConstraint#isGood(double)
     */
    public boolean isGood(double val)
    {
        // Both ends are inclusive: with min 0 and max 10, both 0 and 10 pass and 10.5 fails. NaN
        // fails both comparisons, so it never passes.
        return ((val <= m_max) && (val >= m_min));
    }

    public void saveGuts(SerialOutStream strm)
    {
        strm.serialiseChar(m_version);
        strm.serialiseDouble(m_min);
        strm.serialiseDouble(m_max);
    }

    public void restoreGuts(SerialInStream strm)
    {
        m_version = strm.deserialiseChar();
        m_min = strm.deserialiseDouble();
        m_max = strm.deserialiseDouble();
    }
}
