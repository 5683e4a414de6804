package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A response file message
 *
 */
public class ResponseFileMsg
        implements Packable {

    /** Type value used to identify the response file message */
    public static final int MSG_TYPE = 0x106;

    /** Size of int */
    final static int INT_SIZE = 4;

    private int key;
    private byte response[];

    /**
     * Contructor.
     */
    public ResponseFileMsg(int channelKey, byte[] responseData) {
        key = channelKey;
        // A null payload becomes an empty array, so getDataLength, writeTo and getResponseStream
        // never see null.
        if (responseData == null) {
            response = new byte[0];
        } else {
            response = responseData;
        }
    }

    /** Construct an empty message */
    public ResponseFileMsg() {
        this(0, null);
    }

    /** Construct from an existing byte array */
    public ResponseFileMsg(byte[] buffer, int offset, int length)
            throws InvalidInputException {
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
     * Get response.
     *
     * @return response.
     */
    public byte[] getResponse() {
        // Returns the array this message holds, not a copy; changes to it change what writeTo
        // sends.
        return response;
    }

    /**
     * Get response as a stream.
     *
     * @return response stream.
     */
    public InputStream getResponseStream() {
        return new ByteArrayInputStream(response);
    }

    //--------------------------------------------------------------
    // implements Packable interface
    //--------------------------------------------------------------

    public int getDataLength() {
        // Wire layout is a 4-byte big-endian key followed by the raw response bytes, so a 100-byte
        // response gives 104.
        return INT_SIZE + response.length;
    }

    // overrides Packable
    public int getDataType() {
        return MSG_TYPE;
    }

    /** Read fields from an existing byte array */
    public void readFrom(byte[] buffer, int offset, int length)
            throws InvalidInputException {
        // Only the 4-byte key is required; every byte after it within length becomes the response,
        // so length 4 gives an empty response.
        if ((length < INT_SIZE) ||
                (offset + length) > buffer.length) {
            throw new InvalidInputException("readFrom: insufficient data");
        }

        key = BigEndian.readInt(buffer, offset);
        offset += INT_SIZE;
        length -= INT_SIZE;
        response = new byte[length];
        System.arraycopy(buffer, offset, response, 0, length);
    }

    /** write fields to an existing byte array */
    public void writeTo(byte[] buffer, int offset) {
        // The caller must supply at least getDataLength() bytes from offset.
        BigEndian.writeInt(buffer, offset, key);
        offset += INT_SIZE;
        System.arraycopy(response, 0, buffer, offset, response.length);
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
