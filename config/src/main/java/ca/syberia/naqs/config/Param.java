package ca.syberia.naqs.config;

/**
 * This class represents a constrained value, and specifies
 * which user categories have permission to read or write its value.  Access is
 * divided into user, technical, and factory categories, such that users have
 * the lowest permission, and factory the highest.  The write permission
 * specifies the lowest category that can assign a new value to the Param.
 * The read permission specifies the lowest category that can read the param.
 * For example, a Param that has a read permission set to user, and a write
 * permission set to tech can be read by everyone, but modified only by
 * technical and factory users.  A Param that has a read permission set to
 * tech, and a write permission set to factory can be read by technical and
 * factory users, and written only by factory users.
 * <p/>
 * Note that it is necessary to perform a consistency check after a Param
 * value is modified to determine if the change invalidated other Params.  For
 * example, if Param A has a constraint that its value must be exactly twice
 * as large as the value of Param B, then if B is modified A must be checked
 * again even if its absolute range remains unchanged.
 */
public abstract class Param implements Serialisable {

    /**
     * The write level sits in bits 3 to 5 and is shifted down by 3 before comparison; the read
     * level sits in bits 0 and 1. An attrib is one read constant ORed with one write constant,
     * e.g. USER | WTECH = 0x11.
     */
    public final static int WRITEMASK = 0x38;//111000;
    public final static int READMASK = 0x03;//000011;

    public final static int NOBODY = 0x00;
    public final static int USER = 0x01;
    public final static int TECH = 0x02;
    public final static int FACTORY = 0x03;

    /**
     * Shifted down by 3 these give levels 1, 2 and 3, matching USER, TECH and FACTORY. WNEVER
     * gives 4 and WNOTYET 5, both above FACTORY, so no caller level defined here can write them.
     */
    public final static int WUSER = 0x08;
    public final static int WTECH = 0x10;
    public final static int WFACTORY = 0x18;
    public final static int WNEVER = 0x20;
    public final static int WNOTYET = 0x28;

    private final char m_version = '0';
    private String m_label;
    private int m_attrib;

    /**
     * Constructor for defining a parameter value
     *
     * @param label  name of parameter, to be used in messages to user.
     * @param attrib read and write permission, as defined by subclass.
     */
    protected Param(String label, int attrib) {
        super();
        m_attrib = attrib;
        m_label = label;
    }

    /**
     * Returns the parameter's permission.
     *
     * @return read and write permission of parameter.
     */
    public int getAttrib() {
        return m_attrib;
    }

    /**
     * Returns the parameter name.
     *
     * @return label of the parameter, suitable for use in prompts for the user.
     */
    public String getLabel() {
        return m_label;
    }

    /**
     * Tests if the value of the parameter can be assigned by the caller.
     * The parameter will not allow the value to be changed if the write
     * permission is higher than the caller's permission level.
     *
     * @param whoIs permission level of the caller.
     * @return true if the caller can assign the parameter a value,
     * false if not.
     */
    public boolean haveWritePermission(int whoIs) {
        // Example: WTECH gives level 2, so TECH (2) and FACTORY (3) may write and USER (1) may
        // not. With the write bits left at 0, any whoIs of 0 or more passes.
        return whoIs >= ((m_attrib & WRITEMASK) >> 3);
    }

    /**
     * Tests if the value can be read by by the caller. The caller's permission
     * must be equal to or higher than the read permission of the parameter.
     *
     * @param whoIs permission level of the caller.
     * @return true if the caller can read the parameter,
     * false if not.
     */
    public boolean haveReadPermission(int whoIs) {
        // A read level of 0 lets every non-negative caller level read.
        return whoIs >= (m_attrib & READMASK);
    }

    public void showAttribs() {
        System.out.print("Permission: ");
        // A read level of NOBODY (0) has no case and prints Unknown. A write field of 0, 0x30 or
        // 0x38 does the same.
        switch (getAttrib() & READMASK) {
            case USER:
                System.out.print("USER   ");
                break;
            case TECH:
                System.out.print("TECH   ");
                break;
            case FACTORY:
                System.out.print("FACTORY");
                break;
            default:
                System.out.print("Unknown");
                break;
        }
        switch (getAttrib() & WRITEMASK) {
            case WUSER:
                System.out.println(" | WUSER");
                break;
            case WTECH:
                System.out.println(" | WTECH");
                break;
            case WFACTORY:
                System.out.println(" | WFACTORY");
                break;
            case WNEVER:
                System.out.println(" | WNEVER");
                break;
            case WNOTYET:
                System.out.println(" | WNOTYET");
                break;
            default:
                System.out.println(" | Unknown");
                break;
        }
    }

    /**
     * Returns the parameter's value in a string suitable for printing
     * to the user.
     *
     * @return value of parameter as a string.
     */
    abstract public String getValueString();

    /**
     * Assigns a new value to the param.
     *
     * @param newValue the new value.
     */
    abstract public void putValue(String newValue) throws UpdateException;

    abstract public void putValue(String newValue, UpdateMode mode) throws UpdateException;

    /**
     * Each message starts with the label so the caller can tell which parameter failed.
     */
    protected UpdateException NoPermission() {
        return new UpdateException(getLabel() + ": no write permission");
    }

    protected UpdateException BadValue(String val,
                                       Constraint constraint) {
        return new UpdateException(getLabel() + ": " + val + " violates constraint " + constraint.getDescription());
    }

    protected UpdateException FormatError(String val) {
        return new UpdateException(getLabel() + ": " + val
                + " has format error");
    }

    /**
     * @serial
     */
    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        // Subclasses call this first and then append their own fields, so these three come at the
        // start of every Param's record.
        strm.serialiseChar(m_version);
        strm.serialiseString(m_label);
        strm.serialiseInt(m_attrib);
    }

    /**
     * @serial
     */
    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        strm.deserialiseChar();
        m_label = strm.deserialiseString();
        m_attrib = strm.deserialiseInt();
    }

} // end class Param
