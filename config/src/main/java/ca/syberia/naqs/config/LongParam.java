package ca.syberia.naqs.config;

/**
 * Parameter that holds a long value.
 *
 * @see Param
 */
public class LongParam extends Param {
    long m_value = 0;
    /**
     * Written by saveGuts right after the Param fields and before the value.
     */
    char m_version = '0';
    private LongConstraint m_constraint;

    /**
     * Constructor for LongParam.
     *
     * @param newLabel      name of parameter, suitable for use in a
     *                      messages to the user.
     * @param newValue      initial value of the parameter.
     * @param newattrib     parameter's read and write permissions.
     * @param newConstraint constraint on the parameter's value.
     */
    public LongParam(String newLabel, long newValue, int newattrib, LongConstraint newConstraint) {
        // The constraint is set before putValue so the initial value is checked against it; an
        // initial value that breaks the constraint makes the constructor throw UpdateException.
        super(newLabel, newattrib);
        m_constraint = newConstraint;
        putValue(newValue);
    }

    /**
     * Gets the parameter's value as a <code>long</code>.
     *
     * @return the parameter's value.
     */
    public long getValue() {
        return (m_value);
    }

    /**
     * Gets the parameter's value as a <code>String</code>.
     *
     * @return the parameter's value.
     */
    public String getValueString() {
        // With a constraint, formatting is left to it; without one the plain decimal form is used.
        if (m_constraint != null)
            return (m_constraint.getValueString(getValue()));
        else
            return (Long.toString(getValue()));
    }

    void validate(long newValue) throws UpdateException {
        if (m_constraint != null && !m_constraint.isGood(newValue))
            throw BadValue(Long.toString(newValue), m_constraint);
    }

    /**
     * Assigns a new value to the parameter.
     *
     * @param newValue the new value.
     * @throws UpdateException is thrown if the new value violates the
     *                         parameter's constraint.
     */
    public void putValue(long newValue) throws UpdateException {
        validate(newValue);
        m_value = newValue;
    }

    /**
     * Assigns a new value to the parameter, checking the caller's write
     * permission and the parameter's constraint.
     *
     * @param newValue the new value to be assigned to the parameter.
     * @param mode     <code>UpdateMode</code> determines whether or not
     *                 the value will actually be changed.  The <code>who</code>
     *                 field of the <code>UpdateMode</code> class determines
     *                 whether the assignment is allowed.
     * @throws UpdateException
     */
    public void putValue(long newValue, UpdateMode mode) throws UpdateException {
        // Assigning the current value returns at once, skipping the permission and constraint
        // checks, so it never throws.
        if (m_value != newValue) {
            if (!haveWritePermission(mode.getWho()))
                throw NoPermission();
            validate(newValue);
            // In test mode both checks still run and can throw, but the value is left unchanged.
            if (mode.isFinal())
                m_value = newValue;
        }
    }

    /**
     * Converts value string to 'long' value.  This method is called by
     * the <code>putValue(String ...)</code> methods.
     *
     * @throws UpdateException
     */
    public long valueOf(String str) throws UpdateException {
        try {
            if (m_constraint != null)
                return (m_constraint.valueOf(str));
            else
                return (Long.parseLong(str));
        } catch (IllegalArgumentException iae) {
            throw FormatError(str);
        }
    }

    /**
     * Converts the string and assigns it to the parameter.
     *
     * @param newValue the new value to be assigned to the parameter.
     * @throws UpdateException
     * @see valueOf(String str)
     */
    public void putValue(String newValue) throws UpdateException {
        long val = valueOf(newValue);
        putValue(val);
    }

    /**
     * Converts the string and assigns it to the parameter using the
     * given update mode.
     *
     * @param newValue the new value to be assigned to the parameter.
     * @throws UpdateException
     * @see valueOf(String str)
     */
    public void putValue(String newValue, UpdateMode mode) throws UpdateException {
        long val = valueOf(newValue);
        putValue(val, mode);
    }

    /**
     * @serial
     */
    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        // Record layout: the Param fields, then this version char, the value, and the constraint
        // reference.
        super.saveGuts(strm);
        strm.serialiseChar(m_version);
        strm.serialiseLong(m_value);
        strm.serialiseReference(m_constraint);
    }

    /**
     * @serial
     */
    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        super.restoreGuts(strm);
        m_version = strm.deserialiseChar();
        m_value = strm.deserialiseLong();
        m_constraint = (LongConstraint) strm.deserialiseReference();
    }

} // end class LongParam
