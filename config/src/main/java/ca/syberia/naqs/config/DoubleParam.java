package ca.syberia.naqs.config;

/**
 * Numerical parameter (double implementation).
 */
public class DoubleParam
    extends Param
{

    /** Parameters's current value. */
    double m_value = 0;
    char m_version = '0';

    private DoubleConstraint m_constraint;

    /**
        @param aLabel - The parameter label.
        @param newValue - The parameter's new value.
        @param newattrib - The parameter's new attribute(s).
        @param newConstraint - The parameter's constraint.
	*/
    public DoubleParam(
        String aLabel,
        double newValue,
        int newattrib,
        DoubleConstraint newConstraint )
    {
        super(aLabel, newattrib);
        // Set before putValue so the initial value is validated against it. This path checks no
        // write permission.
        m_constraint = newConstraint;
        putValue(newValue);
    }

    /** Return parameter's value in double representation. */
    public double getValue()
    {
        return m_value;
    }

    /** Return the readable form of parameter's value. */
    public String getValueString()
    {
        if (m_constraint != null) {
            return m_constraint.getValueString(getValue());
        }
        else {
            return Double.toString(getValue());
        }
    }

    /** Validate new parameter's value.

        @exception UpdateException
     */
    void validate(double newValue)
        throws UpdateException
    {
        if ((m_constraint != null) &&
                (!m_constraint.isGood(newValue))) {
            throw BadValue(Double.toString(newValue), m_constraint);
        }
    }

    /** @exception UpdateException */
    public void putValue(double newValue)
        throws UpdateException
    {
        validate(newValue);
        m_value = newValue;
    }

    /** @exception UpdateException */
    public void putValue(double newValue, UpdateMode mode)
        throws UpdateException
    {
        // NaN never equals itself, so setting NaN always goes through the permission check and
        // validation.
        if (m_value != newValue) {
            if (!haveWritePermission(mode.getWho())) {
                throw NoPermission();
            }
            validate(newValue);
            // Test mode checks permission and validates, but leaves the value unchanged.
            if (!mode.isTest()) {
                m_value = newValue;
            }
        }
    }

    public double valueOf(String str)
        throws UpdateException
    {
        try {
            if (m_constraint != null) {
                return m_constraint.valueOf(str);
            }
            // NumberFormatException is an IllegalArgumentException, so malformed text becomes a
            // format error. A constraint's parse rejection does too.
            Double val = Double.valueOf(str);
            return val.doubleValue();
        }
        catch (IllegalArgumentException iae) {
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
        double newValue = valueOf(str);
        putValue(newValue);
    }

    /** @exception UpdateException */
    public void putValue(String str, UpdateMode mode)
        throws UpdateException
    {
        double newValue = valueOf(str);
        putValue(newValue, mode);
    }

    /** Serialise object.
     */
    public void saveGuts(SerialOutStream strm)
        throws SerialiseException
    {
        super.saveGuts(strm);
        strm.serialiseChar(m_version);
        strm.serialiseDouble(m_value);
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
        m_value = strm.deserialiseDouble();
        // Gets the object registered under the written index; index 0 gives a null constraint.
        m_constraint = (DoubleConstraint)strm.deserialiseReference();
    }
}
