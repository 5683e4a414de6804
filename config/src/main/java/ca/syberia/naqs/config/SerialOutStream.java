package ca.syberia.naqs.config;

/**
 * Stream for serialising a Serialisable to an archive.
 *
 */
public abstract class SerialOutStream {
    /**
     * Final and set only in the constructor, so a stream keeps one access level for its whole
     * life; writing at another level needs a new stream.
     */
    private final int m_accessLevel;

    /**
     * The level is only stored and handed out through getAccessLevel; this class does not compare
     * it with any Param's permissions.
     */
    public SerialOutStream(int accessLevel) {
        m_accessLevel = accessLevel;
    }

    /**
     * @return returns the assigned access level permission.
     */
    public int getAccessLevel() {
        return m_accessLevel;
    }

    /**
     * @return returns a byte array containing the serialised data.
     */
    abstract public byte[] getBytes();

    /**
     * Serialises a basic type to the stream.
     */
    abstract public void serialiseString(String str);

    /**
     * Serialises a basic type to the stream.
     */
    abstract public void serialiseInt(int val);

    /**
     * Serialises a basic type to the stream.
     */
    abstract public void serialiseLong(long val);

    /**
     * Serialises a basic type to the stream.
     */
    abstract public void serialiseFloat(float val);

    /**
     * Serialises a basic type to the stream.
     */
    abstract public void serialiseDouble(double val);

    /**
     * Serialises a basic type to the stream.
     */
    abstract public void serialiseChar(char val);

    /**
     * Serialises a basic type to the stream.
     */
    abstract public void serialiseBool(boolean val);

    /**
     * Serialises the state for a Serialisable object to the stream.
     * If an object's ID already exists in the collection of processed
     * IDs, then it is assumed that the object's state has already been
     * written to the stream, and the ID written to the stream acts as
     * a reference the object.
     * If the object's ID does not exist in the collection of
     * processed IDs, then it is a new object that has not yet been
     * written to the stream so its state must be serialised.  The ID
     * is added to the collection of processed IDs and its state is
     * serialised.
     *
     * @param obj the object to be serialised.
     */
    abstract public void serialiseObject(Serialisable obj)
            throws SerialiseException;

    /**
     * Serialises a reference to a Serialisable object.
     * If an object's ID already exists in the collection of processed
     * IDs, then it is assumed that the object's state has already been
     * written to the stream, and the ID written to the stream acts as
     * a reference the object.
     * If the object's ID does not exist in the collection of
     * processed IDs, then it is a new object that has not yet been
     * written to the stream so its state must be serialised.  The ID
     * is added to the collection of processed IDs and its state is
     * serialised.
     *
     * @param obj the reference to the object to be serialised.
     */
    abstract public void serialiseReference(Object obj)
            throws SerialiseException;

} // end abstract class SerialOutStream
