package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * An NDA message that contains information about a seismic-event trigger.
 *
 * <table cellpadding="4" border="1">
 * <tr><th>Field     </th><th>Type  </th><th>Size</th><th>Description</th></tr>
 * <tr><td>eventTime</td><td>double</td><td>8   </td><td>Event time in seconds since 1970</td></tr>
 * <tr><td>duration  </td><td>double</td><td>8   </td><td>Event duration in seconds</td></tr>
 * <tr><td>amplitude </td><td>double</td><td>8   </td><td>Event amplitude</td></tr>
 * </table>
 */
public class NaqsEvent implements Packable
{
	/** The unique integer value assigned to the seismic event type. */
	public static final int MSG_TYPE = 0x104;
	/** The length in bytes of a double. */
	static final int DOUBLE_SIZE = 8;
	/** The length of a seismic-event message in bytes. */
	static final int MSG_LEN =  DOUBLE_SIZE * 3;

	/**
	 * Wire order is event time, duration, amplitude: three 8-byte big-endian doubles for MSG_LEN =
	 * 24. There is no channel key.
	 */
	private double eventTime;
	private double duration;
	private double amplitude;

	/** Creates an empty seismic event. */
	public NaqsEvent() {
		// The int zeros widen to 0.0 for all three fields.
		this(0, 0, 0);
	}

	/** Creates a seismic event with the specified event time, duration, and amplitude. */
	public NaqsEvent(double eTime, double eDuration, double eSize) {
		eventTime = eTime;
		duration = eDuration;
		amplitude = eSize;
	}

	/** Creates a seismic event containing the data in the specified byte array. */
    public NaqsEvent(byte[] buffer, int offset, int length)
        throws InvalidInputException
    {
        // Throws InvalidInputException unless 24 bytes are declared and present.
        readFrom(buffer, offset, length);
    }

    public double getEventTime() {
        return eventTime;
    }

    public double getDuration() {
        return duration;
    }

    public double getAmplitude() {
        return amplitude;
    }

    public int getDataLength() {
        return MSG_LEN;
    }

    public int getDataType() {
        return MSG_TYPE;
    }

    /**
     * Fills the seismic event with data packed into the specified byte array.
     * @see Packable#readFrom
     */
    public void readFrom(byte buffer[], int offset, int length)
        throws InvalidInputException
    {
        // Both the declared length and the buffer end must cover 24 bytes from offset. Extra
        // declared bytes are ignored.
        if ((length < MSG_LEN) || (offset + MSG_LEN > buffer.length))
            throw new InvalidInputException("readFrom: insufficient data");

        eventTime = BigEndian.readDouble(buffer, offset);
        offset += DOUBLE_SIZE;
        duration = BigEndian.readDouble(buffer, offset);
        offset += DOUBLE_SIZE;
        amplitude = BigEndian.readDouble(buffer, offset);
    }

    /**
     * Packs the seismic event into a byte array starting at the offset.
     * @see Packable#writeTo
     */
    public void writeTo(byte buffer[], int offset)
    {
        // No bounds check is made here, so the buffer must hold offset + 24 bytes.
        BigEndian.writeDouble(buffer, offset, eventTime);
        offset += DOUBLE_SIZE;
        BigEndian.writeDouble(buffer, offset, duration);
        offset += DOUBLE_SIZE;
        BigEndian.writeDouble(buffer, offset, amplitude);
    }

    public String toString()
    {
        String className = this.getClass().getName();
        return className +
            " (" +
            eventTime +  ", " + duration + ", " +
            amplitude + ")";
    }
}
