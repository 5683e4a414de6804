package ca.syberia.naqs.config;

/**
 * Numerical parameter (integer implementation).
 */
public class IntParam
    extends Param
{

    /** Parameters's current value. */
    int m_value = 0;
    char m_version = '0';

    private IntConstraint m_constraint;

    /**
        @param aLabel - The parameter label.
        @param newValue - The parameter's new value.
        @param newattrib - The parameter's new attribute.
        @param newConstraint - The parameter's constraint.
	*/
    public IntParam(
        String aLabel,
        int newValue,
        int newattrib,
        IntConstraint newConstraint)
    {
        super(aLabel, newattrib);
        // Set before putValue so the initial value is validated against it. This path checks no
        // write permission.
        m_constraint = newConstraint;
        putValue(newValue);
    }

    /** Return parameter's value in integer representation. */
    public int getValue()
    {
        return m_value;
    }

    /** Return the readable format of parameter's value. */
    public String getValueString()
    {
        if (m_constraint != null)
        {
            return m_constraint.getValueString(getValue());
        }
        else
        {
            return Integer.toString(getValue());
        }
    }

    /** Validate new parameter's value.

        @exception UpdateException
     */
    void validate(int newValue)
        throws UpdateException
    {
        if ((m_constraint != null) &&
            (!m_constraint.isGood(newValue)))
        {
            throw BadValue(Integer.toString(newValue), m_constraint);
        }
    }

    /** @exception UpdateException */
    public void putValue(int newValue)
        throws UpdateException
    {
        validate(newValue);
        m_value = newValue;
    }

    public void putValue(int newValue, UpdateMode mode)
        throws UpdateException
    {
        // An unchanged value skips the permission check and validation and is accepted silently.
        if (m_value != newValue)
        {
            if (!haveWritePermission(mode.getWho()))
            {
                throw NoPermission();
            }
            validate(newValue);
            // Test mode checks permission and validates, but leaves the value unchanged.
            if (!mode.isTest())
            {
                m_value = newValue;
            }
        }
    }

    public int valueOf(String str)
        throws UpdateException
    {
        try
        {
            if (m_constraint != null)
            {
                // With a constraint, its parsing replaces plain decimal parsing, e.g. an IntEnum
                // takes names rather than numbers.
                return m_constraint.valueOf(str);
            }
            // Out-of-range text such as "2147483648" throws NumberFormatException, which is
            // reported as a format error.
            return Integer.parseInt(str);
        }
        catch (IllegalArgumentException iae)
        {
            throw FormatError(str);
        }
    }

    /**
     * @param str - The String representation of new parameter's value.
     *
     * @exception UpdateException
     */
    public void putValue(String str)
        throws UpdateException
    {
        int newValue = valueOf(str);
        putValue(newValue);
    }

    /** @exception UpdateException */
    public void putValue(String str, UpdateMode mode)
        throws UpdateException
    {
        int newValue = valueOf(str);
        putValue(newValue, mode);
    }

    /** Serialise object.
     */
    public void saveGuts(SerialOutStream strm)
        throws SerialiseException
    {
        super.saveGuts(strm);
        strm.serialiseChar(m_version);
        strm.serialiseInt(m_value);
        // The constraint must already have been serialised, or serialiseReference throws. Null is
        // written as (0).
        strm.serialiseReference(m_constraint);
    }

    /** Restore serialised object.
     */
    public void restoreGuts(SerialInStream strm)
        throws SerialiseException
    {
        super.restoreGuts(strm);
        m_version = strm.deserialiseChar();
        m_value = strm.deserialiseInt();
        // Gets the object registered under the written index; index 0 gives a null constraint.
        m_constraint = (IntConstraint)strm.deserialiseReference();
    }
}
