/*
 * Accepts only integers found in a fixed list, copied from the caller at construction, and lists
 * them in its description. saveGuts writes the version char, the count, then each element;
 * restoreGuts reads them back into a freshly sized array.
 */
package ca.syberia.naqs.config;

/**
 * A discrete type constraint for integers.
 */
public class IntDiscrete
    extends IntConstraint
{
    int[] m_value = null;
    char m_version = '0';

    public IntDiscrete(int[] anArray)
    {
        // deep copy
        m_value = new int[anArray.length];
        System.arraycopy(anArray, 0, m_value, 0, anArray.length);
    }

    public String getDescription()
    {
        StringBuffer msg = new StringBuffer();
        msg.append("element of [ ");
        if (m_value.length > 0)
        {
            // With {2, 4, 8}, the loop appends "2, 4, " and the last element closes the list,
            // giving "element of [ 2, 4, 8]". An empty list gives "element of [ ]".
            int lastElement = m_value.length - 1;
            for (int i = 0; i < lastElement; i++)
            {
                msg.append(m_value[i]);
                msg.append(", ");
            }
            msg.append(m_value[lastElement]);
        }
        msg.append("]");

        return msg.toString();
    }

    public boolean isGood(int aNumber)
    {
        // Linear search, so duplicates in the list make no difference.
        for (int i = 0; i < m_value.length; i++)
        {
            if (m_value[i] == aNumber)
            {
                return true;
            }
        }
        return false;
    }

    public void saveGuts(SerialOutStream strm)
    {
        strm.serialiseChar(m_version);
        strm.serialiseInt(m_value.length);
        for (int i = 0; i < m_value.length; i++)
        {
            strm.serialiseInt(m_value[i]);
        }
    }

    public void restoreGuts(SerialInStream strm)
    {
        m_version = strm.deserialiseChar();
        int numElements = strm.deserialiseInt();
        m_value = new int[numElements];
        for (int i = 0; i < numElements; i++)
        {
            m_value[i] = strm.deserialiseInt();
        }
    }
}
