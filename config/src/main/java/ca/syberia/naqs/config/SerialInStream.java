package ca.syberia.naqs.config;

/**
 * Stream for extracting a Serialisable from an archive.
 *
 */
public abstract class SerialInStream {

    /**
     * Stays 0 until a subclass calls setAccessLevel, so a stream that never sets it reports level
     * 0.
     */
    private int m_accessLevel;

    /**
     * Gets the access level permission of the stream.
     *
     * @return access permission
     */
    public int getAccessLevel() {
        return m_accessLevel;
    }

    // subclass can provide public access: setAccessLevel()
    protected void setAccessLevel(int accessLevel) {
        m_accessLevel = accessLevel;
    }

    /**
     * Deserialise basic type.
     */
    public abstract int deserialiseInt();

    /**
     * Deserialise basic type.
     */
    abstract public long deserialiseLong();

    /**
     * Deserialise basic type.
     */
    abstract public float deserialiseFloat();

    /**
     * Deserialise basic type.
     */
    abstract public double deserialiseDouble();

    /**
     * Deserialise basic type.
     */
    abstract public char deserialiseChar();

    /**
     * Deserialise basic type.
     */
    abstract public String deserialiseString();

    /**
     * Deserialise basic type.
     */
    abstract public boolean deserialiseBool();

    /**
     * Deserialise the state for a Serialisable object.
     */
    abstract public void deserialiseObject(Serialisable obj)
            throws SerialiseException;

    /**
     * Deserialise a reference to a Serialisable object.
     * If an object with the same object ID has already
     * been read, the reference is returned.  If not, the
     * state for the object is restored from the next entry
     * in the stream, the reference added to the collection,
     * and the reference returned.
     *
     * @return the reference to the object.
     */
    abstract public Object deserialiseReference()
            throws SerialiseException;

} // end abstract class SerialInStream
