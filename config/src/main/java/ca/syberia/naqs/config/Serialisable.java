package ca.syberia.naqs.config;

/**
 * An object whose state can be written to a SerialOutStream and read back
 * from a SerialInStream.
 */
public interface Serialisable {

    /**
     * Writes the object's state to the stream.
     *
     * @param strm the stream on which the object is to be serialised.
     */
    public void saveGuts(SerialOutStream strm) throws SerialiseException;

    /**
     * Restores the object's state from the stream, reading the fields in the
     * order saveGuts writes them.
     *
     * @param strm the stream from which the object is to be extracted.
     */
    public void restoreGuts(SerialInStream strm) throws SerialiseException;

} // end interface Serialisable
