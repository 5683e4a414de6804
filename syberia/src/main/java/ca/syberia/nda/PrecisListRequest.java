package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * An NDA message that requests a precis describing the data available
 * for a particular instrument, data type and channel.
 *
 * <table cellpadding="4" border="1">
 * <tr><th>Field    </th><th>Type</th><th>Size</th><th>Description</th></tr>
 * <tr><td>instrument</td><td>int</td><td>4   </td><td>Instrument ID</td></tr>
 * <tr><td>type     </td><td>int</td><td>4   </td><td>Data type</td></tr>
 * <tr><td>channel  </td><td>int</td><td>4   </td><td>Channel number</td></tr>
 * </table>
 */
public class PrecisListRequest implements Packable {
	/** The unique integer value assigned to the precis request message type. */
	public static final int MSG_TYPE = 0xCB;
	/** The length in bytes of an integer. */
	public static final int INT_SIZE = 4;
	/** The length in bytes of a precis request message. */
	public static final int MSG_LEN  = INT_SIZE * 3;

	/**
	 * Wire order is instrument, type, channel, each a 4-byte int. Any spec may be KeySelector.ALL
	 * (-1) to match every value.
	 */
	private int instSpec;
	private int typeSpec;
	private int chanSpec;

	/** Creates an empty precis request message. */
	public PrecisListRequest() {
	}

	/** Creates a precis request message with the specified request parameters. */
	public PrecisListRequest(int instrument, int type, int channel) {
		this.instSpec = instrument;
		this.typeSpec = type;
		this.chanSpec = channel;
	}

	/** Creates a precis request message initialized with the specified data. */
	public PrecisListRequest(byte[] buffer, int offset, int length)
		throws InvalidInputException
	{
		readFrom(buffer, offset, length);
	}

	public int getDataLength() {
		return MSG_LEN;
	}

	public int getDataType() {
		return MSG_TYPE;
	}

	/**
	 * Fills the precis request with data packed into the specified byte array.
	 * @see Packable#readFrom
	 */
	public void readFrom(byte[] buffer, int offset, int length)
		throws InvalidInputException
	{
		// Needs MSG_LEN = 12 bytes both declared and inside the buffer. Extra declared bytes are
		// ignored.
		if ((length < MSG_LEN) || (offset + MSG_LEN > buffer.length))
			throw new InvalidInputException("readFrom: insufficient data");

		instSpec = BigEndian.readInt(buffer, offset);
		offset += INT_SIZE;
		typeSpec = BigEndian.readInt(buffer, offset);
		offset += INT_SIZE;
		chanSpec = BigEndian.readInt(buffer, offset);
	}

	/**
	 * Packs the precis request into a byte array starting at the offset.
	 * @see Packable#writeTo
	 */
	public void writeTo(byte[] buffer, int offset) {
		// No bounds check is made here, so the buffer must hold offset + 12 bytes.
		BigEndian.writeInt(buffer, offset, instSpec);
		offset += INT_SIZE;
		BigEndian.writeInt(buffer, offset, typeSpec);
		offset += INT_SIZE;
		BigEndian.writeInt(buffer, offset, chanSpec);
	}

	/** Extracts the key values that match this request from a list of keys. */
	public int[] getMatchingKeys(int[] keys) {
		// A new selector is built from the current specs on every call. Filtering follows
		// KeySelector, keeping input order, and null gives an empty array.
		KeySelector selector = new KeySelector(instSpec, typeSpec, chanSpec);
		return selector.getMatchingKeys(keys);
	}

	/** Prints the contents of this precis request. */
	public String toString()
	{
		String className = this.getClass().getName();
		return className + " " +
			instSpec + ", " +
			typeSpec + ", " +
			chanSpec;
	}
}
