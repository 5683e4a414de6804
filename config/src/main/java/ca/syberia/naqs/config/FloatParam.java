package ca.syberia.naqs.config;

/**
 * Numerical parameter (float implementation).
 */
public class FloatParam
    extends Param
{

    /** Parameters's current value. */
    float m_value = 0;
    char m_version = '0';

    private FloatConstraint m_constraint;

    /**
        @param aLabel - The parameter label.
        @param newValue - The parameter's new value.
        @param newattrib - The parameter's new attribute(s).
        @param newConstraint - The parameter's constraint.
	*/
    public FloatParam(
        String aLabel,
        float newValue,
        int newattrib,
        FloatConstraint newConstraint )
    {
        super(aLabel, newattrib);
        // Set before putValue so the initial value is validated against it. This path checks no
        // write permission.
        m_constraint = newConstraint;
        putValue(newValue);
    }

    /** Return parameter's value in float representation. */
    public float getValue()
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
            return Float.toString(getValue());
        }
    }

    /** Validate new parameter's value.

        @exception UpdateException
     */
    void validate(float newValue)
        throws UpdateException
    {
        if ((m_constraint != null) &&
                (!m_constraint.isGood(newValue))) {
            throw BadValue(Float.toString(newValue), m_constraint);
        }
    }

    /** @exception UpdateException */
    public void putValue(float newValue)
        throws UpdateException
    {
        validate(newValue);
        m_value = newValue;
    }

    /** @exception UpdateException */
    public void putValue(float newValue, UpdateMode mode)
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

    public float valueOf(String str)
        throws UpdateException
    {
        try {
            if (m_constraint != null) {
                return m_constraint.valueOf(str);
            }
            // NumberFormatException is an IllegalArgumentException, so malformed text becomes a
            // format error. A constraint's parse rejection does too.
            Float val = Float.valueOf(str);
            return val.floatValue();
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
        float newValue = valueOf(str);
        putValue(newValue);
    }

    /** @exception UpdateException */
    public void putValue(String str, UpdateMode mode)
        throws UpdateException
    {
        float newValue = valueOf(str);
        putValue(newValue, mode);
    }

    /** Serialise object.
     */
    public void saveGuts(SerialOutStream strm)
        throws SerialiseException
    {
        super.saveGuts(strm);
        strm.serialiseChar(m_version);
        strm.serialiseFloat(m_value);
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
        m_value = strm.deserialiseFloat();
        // Gets the object registered under the written index; index 0 gives a null constraint.
        m_constraint = (FloatConstraint)strm.deserialiseReference();
    }
}
