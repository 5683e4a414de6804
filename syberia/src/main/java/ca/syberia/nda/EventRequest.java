package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * An NDA message that requests seismic events within a time interval
 * whose amplitude exceeds a specified value.
 *
 * <table cellpadding="4" border="1">
 * <tr><th>Field     </th><th>Type  </th><th>Size</th><th>Description</th></tr>
 * <tr><td>startSec </td><td>int   </td><td>4   </td><td>Start time in seconds since 1970</td></tr>
 * <tr><td>endSec   </td><td>int   </td><td>4   </td><td>End time in seconds since 1970</td></tr>
 * <tr><td>amplitude </td><td>double</td><td>8   </td><td>Minimum amplitude</td></tr>
 * </table>
 */
public class EventRequest implements Packable
{
	/** The unique integer value assigned to the event request message type. */
	public static final int MSG_TYPE = 0xE8;
	/** The length in bytes of an integer. */
	public static final int INT_SIZE = 4;
	/** The length in bytes of a double. */
	public static final int DOUBLE_SIZE = 8;
	/** The length in bytes of an event request message. */
	public static final int MSG_LEN  = INT_SIZE * 2 + DOUBLE_SIZE;

	/**
	 * Wire order is start, end, amplitude: two ints then one double, 4 + 4 + 8 = 16 bytes. Unlike
	 * IntervalRequest, there is no channel key.
	 */
	private int startTime;
	private int endTime;
	private double amplitude;

	/** Creates an empty event request. */
	public EventRequest() {
		// The int zeros widen to 0.0 for the amplitude.
		this(0, 0, 0);
	}

	/** Creates an event request initialized to the specified parameters. */
	public EventRequest(int startSec, int endSec, double minAmp) {
		this.startTime = startSec;
		this.endTime = endSec;
		this.amplitude = minAmp;
	}

	/** Creates an event request initialized with the contents of a byte buffer. */
	public EventRequest(byte[] buffer, int offset, int length)
		throws InvalidInputException
	{
		readFrom(buffer, offset, length);
	}

	public int getDataType() {
		return MSG_TYPE;
	}

	public int getDataLength() {
		return MSG_LEN;
	}

	/**
	 * Fills the event request with data packed into the specified byte array.
	 * @see Packable#readFrom
	 */
	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		// Needs MSG_LEN = 16 bytes both declared and inside the buffer. Extra declared bytes are
		// ignored.
		if ((length < MSG_LEN) || (offset + MSG_LEN > buffer.length))
			throw new InvalidInputException("readFrom: insufficient data");

		startTime = BigEndian.readInt(buffer, offset);
		offset += INT_SIZE;
		endTime = BigEndian.readInt(buffer, offset);
		offset += INT_SIZE;
		// The amplitude starts 8 bytes past the original offset and is read as an 8-byte
		// big-endian double.
		amplitude = BigEndian.readDouble(buffer, offset);
	}

	/**
	 * Packs the event request into a byte array starting at the offset.
	 * @see Packable#writeTo
	 */
	public void writeTo(byte buffer[], int offset)
	{
		// No bounds check is made here, so the buffer must hold offset + 16 bytes.
		BigEndian.writeInt(buffer, offset, startTime);
		offset += INT_SIZE;
		BigEndian.writeInt(buffer, offset, endTime);
		offset += INT_SIZE;
		BigEndian.writeDouble(buffer, offset, amplitude);
	}

	/** Gets the start time. */
	public int getStartTime() {
		return startTime;
	}

	/** Gets the end time. */
	public int getEndTime() {
		return endTime;
	}

	/** Gets the minimum amplitude. */
	public double getAmplitude() {
		return amplitude;
	}

	/** Prints the event request parameters. */
	public String toString()
	{
		String className = this.getClass().getName();
		return className + " (" +
			startTime + ", " +
			endTime + ", " +
			amplitude + ")";
	}
}
