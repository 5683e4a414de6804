package ca.syberia.naqs.config;

/**
 * A discrete type constraint for integers accessed via strings.
 * <p>
 * For example:
 * {"enable", "disable"}, {"north", "south"}, {"b2400", "b9600"}
 * <p><b>Warning:</b>
 * an exception may be thrown in method valueOf()
 */
public class IntEnum
    extends IntConstraint
{
    String[] m_value = null;
    char m_version = '0';

    public IntEnum(String[] anArray)
    {
        // deep copy
        m_value = new String[anArray.length];
        // The copy means later changes to the caller's array do not alter the names.
        System.arraycopy(anArray, 0, m_value, 0, anArray.length);
    }

    public String getDescription()
    {
        StringBuffer msg = new StringBuffer();
        msg.append("element of [ ");
        if (m_value.length > 0)
        {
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

    /** decode enumeration string value (name).
     *
     * @param str The argument to decode.
     *
     * @return Enumerated value.
     * @throws IllegalArgumentException if str matches no enumerated name
     */
    public int valueOf(String str)
    {
        for (int i = 0; i < m_value.length; i++)
        {
            // The value is the name's position. For example, with {"north", "south"} the text
            // "SOUTH" gives 1. With duplicate names, the first match wins.
            if (str.equalsIgnoreCase(m_value[i]))
            { 
                return i;
            }
        }
        throw new IllegalArgumentException(str);
    }

    public boolean isGood(int aValue)
    {
        // Values are positions in m_value, so with two names 0 and 1 pass and -1 and 2 fail.
        return (aValue >= 0 && aValue < m_value.length);
    }

    public String getValueString(int index)
    {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return m_value[index];
    }

    public void saveGuts(SerialOutStream strm)
    {
        strm.serialiseChar(m_version);
        // array of enumerated strings
        strm.serialiseInt(m_value.length);
        for (int i = 0; i < m_value.length; i++)
        {
            strm.serialiseString(m_value[i]);
        }
    }

    public void restoreGuts(SerialInStream strm)
    {
        m_version = strm.deserialiseChar();
        int numElements = strm.deserialiseInt();
        m_value = new String[numElements];
        for (int i = 0; i < numElements; i++)
        {
            m_value[i] = strm.deserialiseString();
        }
    }
}
