package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * An NDA message that specifies the amount of data available for
 * a specific data type for a specific channel over a specific time interval.
 *
 * <table cellpadding="4" border="1">
 * <tr><th>Field </th><th>Type  </th><th>Size</th><th>Description</th></tr>
 * <tr><td>key   </td><td>int   </td><td>4   </td><td>Channel key</td></tr>
 * <tr><td>length</td><td>int   </td><td>4   </td><td>Number of bytes available</td></tr>
 * <tr><td>count </td><td>int   </td><td>4   </td><td>Number of messages available</td></tr>
 * </table>
 */
public class DataSize implements Packable {

    /** The unique integer value assigned to the data length message type. */
    public static final int MSG_TYPE = 0x101;
    /** The length in bytes of an integer. */
    public static final int INT_SIZE = 4;
    /** The length in bytes of a data length message. */
    public static final int MSG_LEN  = INT_SIZE * 3;

    /**
     * Field order here is the wire order: key, then length, then count, each a 4-byte big-endian
     * int for MSG_LEN = 12 bytes. readFrom and writeTo must keep that order.
     */
    private int key;
    private int packetLength;
    private int maxPacketCount;

    /**
     * Creates an empty data length message.
     */
    public DataSize() {
        // An empty message has key, byte count and message count all zero.
        this(0, 0, 0);
    }

    /**
     * Creates a data length message for the specified values.
     */
    public DataSize(int channelKey, int pktLength, int numPackets) {
        this.key = channelKey;
        this.packetLength = pktLength;
        this.maxPacketCount = numPackets;
    }

    /**
     * Creates a data length message initialized to the specified data.
     */
    public DataSize(byte[] buffer, int offset, int length) throws InvalidInputException {
        // Throws InvalidInputException unless at least MSG_LEN bytes are declared and present.
        readFrom(buffer, offset, length);
    }

    public int getDataType() {
        return MSG_TYPE;
    }

    public int getDataLength() {
        return MSG_LEN;
    }

    /**
     * Fills the data length with data packed into the specified byte array.
     * @see Packable#readFrom
     */
    public void readFrom(byte buffer[], int offset, int length)
        throws InvalidInputException {
        // Both the declared length and the real end of the buffer are checked. With offset 8 in a
        // 16-byte buffer, 8 + 12 = 20 > 16, so it fails. Declared bytes past MSG_LEN are ignored.
        if ((length < MSG_LEN) || (offset + MSG_LEN > buffer.length))
            throw new InvalidInputException("readFrom: insufficient data");

        key = BigEndian.readInt(buffer, offset);
        offset += INT_SIZE;
        packetLength = BigEndian.readInt(buffer, offset);
        offset += INT_SIZE;
        maxPacketCount = BigEndian.readInt(buffer, offset);
    }

    /**
     * Packs the data into a byte array at the specified offset.
     * @see Packable#writeTo
     */
    public void writeTo(byte buffer[], int offset) {
        // No bounds check is made here, so the caller must supply at least offset +
        // getDataLength() bytes.
        BigEndian.writeInt(buffer, offset, key);
        offset += INT_SIZE;
        BigEndian.writeInt(buffer, offset, packetLength);
        offset += INT_SIZE;
        BigEndian.writeInt(buffer, offset, maxPacketCount);
    }

    /** Gets the channel key. */
    public int getKey() {
        return key;
    }

    /** Gets the number of bytes available. */
    public int getPacketLength() {
        return packetLength;
    }

    /** Gets the number of messages available. */
    public int getMaxPacketCount() {
        return maxPacketCount;
    }

    public String toString()
    {
        // getClass() gives the runtime class, so a subclass prints its own name.
        String className = this.getClass().getName();
        return className +
            " (" +
            key +  ", " +
            packetLength + ", " +
            maxPacketCount + ")";
    }
}
