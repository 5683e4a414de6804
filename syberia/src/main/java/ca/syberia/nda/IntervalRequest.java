package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * The common base class for requests that specify a time interval.
 *
 * <table cellpadding="4" border="1">
 * <tr><th>Field     </th><th>Type  </th><th>Size</th><th>Description</th></tr>
 * <tr><td>key       </td><td>int   </td><td>4   </td><td>Channel key</td></tr>
 * <tr><td>startSec </td><td>int   </td><td>4   </td><td>Start time in seconds since 1970</td></tr>
 * <tr><td>endSec   </td><td>int   </td><td>4   </td><td>End time in seconds since 1970</td></tr>
 * </table>
 */
public abstract class IntervalRequest implements Packable
{
	/** The length in bytes of an integer. */
	public static final int INT_SIZE = 4;
	/** The length in bytes of a time interval request message. */
	public static final int MSG_LEN = INT_SIZE * 3;

	/**
	 * These occupy fixed slots at offset + 0, + 4 and + 8 on the wire. Subclasses supply only
	 * getDataType.
	 */
	private int key;
	private int startTime;
	private int endTime;

	public IntervalRequest() {
		this(0, 0, 0);
	}

	public IntervalRequest(int channelKey, int startSec, int endSec)
	{
		this.key = channelKey;
		this.startTime = startSec;
		this.endTime = endSec;
	}

	/**
	 * readFrom is overridable, and an override would run before the subclass's own field
	 * initializers.
	 */
	public IntervalRequest(byte[] buffer, int offset, int length)
		throws InvalidInputException
	{
		readFrom(buffer, offset, length);
	}

	public int getDataLength() {
		return MSG_LEN;
	}

	/**
	 * Fills the interval request with data packed into the specified byte array.
	 * @see Packable#readFrom
	 */
	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		// This checks offset + length, not offset + MSG_LEN, so the whole declared length must fit
		// in the buffer. It differs from the sibling messages here.
		if ((length < MSG_LEN) || (offset + length > buffer.length))
			throw new InvalidInputException("readFrom: insufficient data");

		// Offsets are computed from the unchanged start offset rather than by advancing it.
		key = BigEndian.readInt(buffer, offset);
		startTime = BigEndian.readInt(buffer, offset + INT_SIZE);
		endTime = BigEndian.readInt(buffer, offset + 2 * INT_SIZE);
	}

	/**
	 * Packs the interval request into a byte array starting at the offset.
	 * @see Packable#writeTo
	 */
	public void writeTo(byte buffer[], int offset)
	{
		BigEndian.writeInt(buffer, offset, key);
		BigEndian.writeInt(buffer, offset + INT_SIZE, startTime);
		BigEndian.writeInt(buffer, offset + 2 * INT_SIZE, endTime);
	}

	/** Gets the channel key. */
	public int getKey() {
		return key;
	}

	/** Gets the start time. */
	public int getStartTime() {
		return startTime;
	}

	/** Gets the end time. */
	public int getEndTime() {
		return endTime;
	}

	/**
	 * Subclasses may return extra text, which is placed just before the closing parenthesis. The
	 * default adds nothing, giving "Name key (start, end)".
	 */
	protected String toStringEx()
	{
		return "";
	}

	/** Prints this interval request. */
	public String toString()
	{
		String className = this.getClass().getName();
		return className + " " + key +
			" (" +
			startTime + ", " +
			endTime + toStringEx() + ")";
	}
}
