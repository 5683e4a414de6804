package ca.syberia.naqs.config;

/**
 * Parameter that holds a string value.
 */
public class StringParam extends Param {
    /**
     * The constructor always overwrites this empty default with newValue.
     */
    String m_value = "";
    char m_version = '0';
    private StringConstraint m_constraint;

    /**
     * Constructor for StringParam.
     *
     * @param newLabel      name of parameter, suitable for use in a
     *                      messages to the user.
     * @param newValue      initial value of the parameter.
     * @param newattrib     parameter's read and write permissions.
     * @param newConstraint constraint on the parameter's value.
     */
    public StringParam(String newLabel,
                       String newValue,
                       int newattrib,
                       StringConstraint newConstraint) {
        super(newLabel, newattrib);
        // The constraint is set before putValue so the initial string is checked against it; a
        // string that breaks the constraint makes the constructor throw UpdateException.
        m_constraint = newConstraint;
        putValue(newValue);
    }

    /**
     * Gets the parameter's value as a <code>String</code>.
     *
     * @return the parameter's value.
     */
    public String getValue() {
        return (m_value);
    }

    /**
     * Gets the parameter's value as a <code>String</code>.
     *
     * @return the parameter's value.
     */
    public String getValueString() {
        // With a constraint, display is left to it; without one the raw string is returned.
        if (m_constraint != null)
            return (m_constraint.getValueString(getValue()));
        else
            return (getValue());
    }

    void validate(String newValue) throws UpdateException {
        if (m_constraint != null && !m_constraint.isGood(newValue))
            throw BadValue(newValue, m_constraint);
    }

    /**
     * Assigns a new value to the parameter.
     *
     * @param newValue the new value.
     * @throws UpdateException is thrown if the new value violates the
     *                         parameter's constraint.
     */
    public void putValue(String newValue) throws UpdateException {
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
    public void putValue(String newValue, UpdateMode mode) throws UpdateException {
        // equals compares content, so assigning an equal string skips the permission and
        // constraint checks and never throws.
        if (!m_value.equals(newValue)) {
            if (!haveWritePermission(mode.getWho()))
                throw NoPermission();
            validate(newValue);
            // In test mode both checks still run and can throw, but the value is left unchanged.
            if (mode.isFinal())
                m_value = newValue;
        }
    }

    /**
     * @serial
     */
    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        // Record layout: the Param fields, then this version char, the string, and the constraint
        // reference.
        super.saveGuts(strm);
        strm.serialiseChar(m_version);
        strm.serialiseString(m_value);
        strm.serialiseReference(m_constraint);
    }

    /**
     * @serial
     */
    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        super.restoreGuts(strm);
        m_version = strm.deserialiseChar();
        m_value = strm.deserialiseString();
        m_constraint = (StringConstraint) strm.deserialiseReference();
    }

} // end class StringParam
