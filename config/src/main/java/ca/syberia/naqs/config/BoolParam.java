/*
 * Holds a boolean setting whose optional BoolConstraint controls how the value is parsed from text
 * and shown as text. Text updates go through valueOf and then through a putValue that validates.
 * The two-argument putValue adds a write-permission check and a test mode. saveGuts writes the
 * Param fields first, then the version, value and constraint reference, and restoreGuts reads them
 * back in that order.
 */
package ca.syberia.naqs.config;

/**
 * The boolean parameter class.
 */
public class BoolParam
    extends Param
{

    /** Boolean parameter's current value. */
    boolean m_value = false;
    char m_version = '0';

    private BoolConstraint m_constraint;

    /** Construct a parameter of type boolean.
        @param aLabel - The parameter label.
        @param newValue - The parameter's new value.
        @param newattrib - The parameter's new attribute(s).
        @param newConstraint - The parameter's constraint.
	*/
    public BoolParam(
        String aLabel,
        boolean newValue,
        int newattrib,
        BoolConstraint newConstraint )
    {
        super(aLabel, newattrib);
        // The constraint is set before putValue, so the initial value is already checked against
        // it.
        m_constraint = newConstraint;
        putValue(newValue);
    }

    /** Return parameter's value. */
    public boolean getValue()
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
            return (getValue()) ? "true" : "false";
        }
    }

    /** Validate new parameter's value.

        @exception UpdateException
     */
    void validate(boolean newValue)
        throws UpdateException
    {

        if (m_constraint != null &&
                !m_constraint.isGood(newValue)) {
            throw BadValue(((newValue) ? "true" : "false"), m_constraint);
        }
    }

    public void putValue(boolean newValue)
        throws UpdateException
    {
        validate(newValue);
        m_value = newValue;
    }

    /** @exception UpdateException
     */
    public void putValue(boolean newValue, UpdateMode mode)
        throws UpdateException
    {
        // An unchanged value returns at once, skipping both the permission check and validation.
        if (m_value != newValue) {
            if (!haveWritePermission(mode.getWho())) {
                throw NoPermission();
            }
            validate(newValue);
            // In test mode, permission and validity are still checked, but m_value keeps its old
            // value.
            if (!mode.isTest()) {
                m_value = newValue;
            }
        }
    }

    public boolean valueOf(String str)
        throws UpdateException
    {
        try {

            if (m_constraint != null) {
                return m_constraint.valueOf(str);
            }
            else if (str.equalsIgnoreCase("true")) {
                return true;
            }
            else if (str.equalsIgnoreCase("false")) {
                return false;
            }
            else {
                throw new IllegalArgumentException(str);
            }
        }
        catch (IllegalArgumentException iae) {

            // Any IllegalArgumentException, whether from the constraint or from the true/false
            // match above, becomes BadValue when a constraint exists and FormatError otherwise.
            // For example, "yes" with no constraint ends in FormatError.
            if (m_constraint != null) {
                throw BadValue(str, m_constraint);
            }
            else {
                throw FormatError(str);
            }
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
        boolean newValue = valueOf(str);
        putValue(newValue);
    }

    /** @exception UpdateException */
    public void putValue(String str, UpdateMode mode)
        throws UpdateException
    {
        boolean
        newValue = valueOf(str);
        putValue(newValue, mode);
    }

    public void saveGuts(SerialOutStream strm)
        throws SerialiseException
    {
        super.saveGuts(strm);
        strm.serialiseChar(m_version);
        strm.serialiseBool(m_value);
        // The constraint is written as a reference, not as an object; with AsciiSerialOutStream it
        // must already have been serialised or this throws, and null is written as (0).
        strm.serialiseReference(m_constraint);
    }

    public void restoreGuts(SerialInStream strm)
        throws SerialiseException
    {
        // Reads fields in exactly the order saveGuts wrote them, Param state first, so a change on
        // one side must be matched on the other.
        super.restoreGuts(strm);
        m_version = strm.deserialiseChar();
        m_value = strm.deserialiseBool();
        m_constraint = (BoolConstraint)strm.deserialiseReference();
    }
}
