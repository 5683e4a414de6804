/*
 * Gives a boolean two caller-chosen labels: valueOf turns a label back into true or false,
 * getValueString turns the value into its label, and saveGuts and restoreGuts write and read the
 * version char and then both labels in the same order.
 */
package ca.syberia.naqs.config;

/**
 * Boolean values represented by an enumeration.
 */
public class BoolEnum
    extends BoolConstraint
{

    private final int TRUE = 1;
    private final int FALSE = 0;

    /**
     * Slot TRUE (1) holds the true label and slot FALSE (0) holds the false one.
     */
    String[] m_values = new String[2];
    char m_version = '0';

    public BoolEnum(String trueVal, String falseVal)
    {
        m_values[FALSE] = falseVal;
        m_values[TRUE] = trueVal;
    }

    public boolean valueOf(String str)
    {
        // Matching ignores case and tries the true label first, so if the two labels differ only
        // in case, every match reads as true.
        if (str.equalsIgnoreCase(m_values[TRUE])) {
            return true;
        }
        else if (str.equalsIgnoreCase(m_values[FALSE])) {
            return false;
        }
        throw new IllegalArgumentException(str);
    }

    public boolean isGood(boolean value)
    {
        return true;
    }

    public String getDescription()
    {
        return new String(
            "x = " + m_values[TRUE]
            + " (T) or " + m_values[FALSE] + " (F)");
    }

    public String getValueString(boolean val)
    {
        return (val) ? m_values[TRUE] : m_values[FALSE];
    }

    public void saveGuts(SerialOutStream strm)
    {
        strm.serialiseChar(m_version);
        strm.serialiseString(m_values[TRUE]);
        strm.serialiseString(m_values[FALSE]);
    }

    public void restoreGuts(SerialInStream strm)
    {
        m_version = strm.deserialiseChar();
        m_values[TRUE] = strm.deserialiseString();
        m_values[FALSE] = strm.deserialiseString();
    }

    public String getClassName()
    {
        return "BoolEnum";
    }
}
