package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * An NDA message that contains information about a trigger event.
 *
 * <table cellpadding="4" border="1">
 * <tr><th>Field    </th><th>Type  </th><th>Size</th><th>Description</th></tr>
 * <tr><td>key      </td><td>int   </td><td>4   </td><td>Channel key</td></tr>
 * <tr><td>name     </td><td>String</td><td>12   </td><td>Channel name</td></tr>
 * <tr><td>trigTime</td><td>double</td><td>8   </td><td>Trigger time</td></tr>
 * <tr><td>duration </td><td>double</td><td>8   </td><td>Trigger duration</td></tr>
 * </table>
 */
public class NaqsTrigger implements Packable
{
    /** The unique integer value assigned to the trigger message type. */
    public static final int MSG_TYPE = 0x103;
    /** The length in bytes of a channel name. */
    static final int NAME_LEN = 12;
    /** The length in bytes of an integer. */
    static final int INT_SIZE = 4;
    /** The length in bytes of a double. */
    static final int DOUBLE_SIZE = 8;
    /**
     * Names are capped one character below the 12-byte name field. A 13-character name keeps only
     * its first 11 characters.
     */
    static final int MAX_LENGTH = NAME_LEN - 1;
    /** The length in bytes of a trigger message. */
    static final int MSG_LEN  = INT_SIZE + NAME_LEN + DOUBLE_SIZE * 2;

    /**
     * Wire order is key, name, trigger time, duration: 4 + 12 + 8 + 8 = MSG_LEN of 32 bytes.
     */
    private int key;
    private String name;
    private double triggerTime;
    private double duration;

    /** Creates an empty seismic trigger message.  */
    public NaqsTrigger() {
        // Passing null makes the name "none".
        this(0, null, 0, 0);
    }

	/**
     * Creates a seismic trigger message with the specified channel key and name.
     * A {@code null} name is replaced by "none"; a name longer than MAX_LENGTH
     * is truncated to MAX_LENGTH characters.
     */
    public NaqsTrigger(int channelKey, String channelName, double trigTime, double trigDur)
    {
        this.key = channelKey;
        this.name = channelName;
        this.triggerTime = trigTime;
        this.duration = trigDur;
        // The null replacement must come before the length test, because length() on null would
        // throw.
        if (this.name == null)
            this.name = "none";
        if (this.name.length() > MAX_LENGTH)
            this.name = this.name.substring(0, MAX_LENGTH);
    }

    /** Creates a seismic trigger message initialized with the specified byte array. */
    public NaqsTrigger(byte[] buffer, int offset, int length) throws InvalidInputException
    {
        readFrom(buffer, offset, length);
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public double getTriggerTime() {
        return triggerTime;
    }

    public double getDuration() {
        return duration;
    }

    public int getDataLength() {
        return MSG_LEN;
    }

    public int getDataType() {
        return MSG_TYPE;
    }

    /**
     * Fills the trigger message with data packed into the specified byte array.
     * @see Packable#readFrom
     */
    public void readFrom(byte buffer[], int offset, int length)
        throws InvalidInputException
    {
        // Needs 32 bytes both declared and inside the buffer.
        if ((length < MSG_LEN) || (offset + MSG_LEN > buffer.length))
            throw new InvalidInputException("readFrom: insufficient data");

        key = BigEndian.readInt(buffer, offset);
        offset += INT_SIZE;
        // The name always takes exactly NAME_LEN bytes on the wire. The constructor's "none" and
        // truncation rules are not applied to what is read here.
        name = BigEndian.readString(buffer, offset, NAME_LEN);
        offset += NAME_LEN;
        triggerTime = BigEndian.readDouble(buffer, offset);
        offset += DOUBLE_SIZE;
        duration = BigEndian.readDouble(buffer, offset);
        offset += DOUBLE_SIZE;
    }

    /**
     * Packs the seismic trigger message into a byte array starting at the specified offset.
     * @see Packable#writeTo
     */
    public void writeTo(byte buffer[], int offset) {
        BigEndian.writeInt(buffer, offset, key);
        offset += INT_SIZE;
        // The name is written into a fixed 12-byte slot, so the doubles after it stay at offset +
        // 16 and offset + 24.
        BigEndian.writeString(buffer, offset, name, NAME_LEN);
        offset += NAME_LEN;
        BigEndian.writeDouble(buffer, offset, triggerTime);
        offset += DOUBLE_SIZE;
        BigEndian.writeDouble(buffer, offset, duration);
        offset += DOUBLE_SIZE;
    }

    public String toString()
    {
        String className = this.getClass().getName();
        return className + " " + name + " " +
            key +  " (" +
            triggerTime + ", " +
            duration + ")";
    }
}
