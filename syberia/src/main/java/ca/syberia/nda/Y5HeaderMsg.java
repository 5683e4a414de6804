package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;
import ca.syberia.yfile.Y5Header;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A Y5 header message
 *
 */
public class Y5HeaderMsg
        implements Packable {

    /** Type value used to identify the Y5 header message */
    public static final int MSG_TYPE = 0x105;

    /** Size of int */
    final static int INT_SIZE = 4;

    private int key;
    private Y5Header header;

    /**
     * Contructor.
     */
    public Y5HeaderMsg(int channelKey, Y5Header channelHeader) {
        key = channelKey;
        // The header is stored as given, not copied.
        header = channelHeader;
    }

    /** Constructor */
    public Y5HeaderMsg() {
        // A fresh Y5Header gives readFrom an object to fill.
        this(0, new Y5Header());
    }

    /** Construct from an existing byte array */
    public Y5HeaderMsg(byte[] buffer, int offset, int length)
            throws InvalidInputException {
        // this() must run first so header is non-null when readFrom fills it.
        this();
        readFrom(buffer, offset, length);
    }

    /**
     * Get source key.
     *
     * @return source key.
     */
    public int getKey() {
        return key;
    }

    /**
     * Get y5 header.
     *
     * @return y5 header.
     */
    public Y5Header getY5Header() {
        return header;
    }

    //--------------------------------------------------------------
    // implements Packable interface
    //--------------------------------------------------------------

    public int getDataLength() {
        // A 4-byte key plus whatever length the header reports.
        return INT_SIZE + header.getDataLength();
    }

    // overrides Packable
    public int getDataType() {
        return MSG_TYPE;
    }

    /** Read fields from an existing byte array */
    public void readFrom(byte[] buffer, int offset, int length)
            throws InvalidInputException {
        // Only the key's size is checked here; a header that is too short is reported by the
        // header reader and rewrapped below.
        if ((length < INT_SIZE) ||
                (offset + length) > buffer.length) {
            throw new InvalidInputException("readFrom: insufficient data");
        }

        try {
            key = BigEndian.readInt(buffer, offset);
            offset += INT_SIZE;
            length -= INT_SIZE;
            // The stream is bounded to the bytes after the key, so the header reader cannot read
            // past this message.
            ByteArrayInputStream bais =
                    new ByteArrayInputStream(buffer, offset, length);
            DataInputStream dis = new DataInputStream(bais);
            header.readHeader(dis);
        } catch (Exception any) {
            throw new InvalidInputException(
                    new StringBuffer("readFrom: ")
                            .append(any.getMessage()).toString());
        }
    }

    /** write fields to an existing byte array */
    public void writeTo(byte[] buffer, int offset) {
        BigEndian.writeInt(buffer, offset, key);
        offset += INT_SIZE;
        // The caller must supply room for getDataLength() bytes from the original offset.
        byte[] headerBytes = header.toByteArray();
        System.arraycopy(headerBytes, 0, buffer, offset, headerBytes.length);
    }

    /**
     * Return string representation.
     *
     * @return String representation.
     */
    public String toString() {
        String className = getClass().getName();
        return new StringBuffer(className)
                .append(" (").append(key).append(")")
                .toString();
    }
}
