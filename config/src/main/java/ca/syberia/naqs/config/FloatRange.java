/*
 * Limits a float to a closed range from m_min to m_max, gives the range as text such as "0.0 <= x
 * <= 5.0", and serialises the version char, then the minimum, then the maximum.
 */
package ca.syberia.naqs.config;

/**
 * A closed range type constraint for floats.
 */
public class FloatRange
    extends FloatConstraint
{
    float m_max;
    float m_min;
    char m_version = '0'; 

    public FloatRange(float newmin, float newmax)
    {
        m_max = newmax;
        m_min = newmin;
    }

    public float getMax()
    {
        return m_max;
    }
    
    public float getMin()
    {
        return m_min;
    }
    
    public String getDescription()
    {
        return new String(
            m_min
            + " <= x <= " + m_max);
    }

    public boolean isGood(float val)
    {
        // Both bounds count as inside, so with min 1 and max 5 the values 1 and 5 pass.
        return ((val <= m_max) && (val >= m_min));
    }

    public void saveGuts(SerialOutStream strm)
    {
        strm.serialiseChar(m_version);
        strm.serialiseFloat(m_min);
        strm.serialiseFloat(m_max);
    }

    public void restoreGuts(SerialInStream strm)
    {
        m_version = strm.deserialiseChar();
        m_min = strm.deserialiseFloat();
        m_max = strm.deserialiseFloat();
    }
}
