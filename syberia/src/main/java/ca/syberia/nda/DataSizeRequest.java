package ca.syberia.nda;

import ca.syberia.util.InvalidInputException;

/**
 * Uses the 12-byte key/start/end layout of IntervalRequest. Only the message type differs.
 */
public class DataSizeRequest extends IntervalRequest
{
	/** The unique integer value assigned to the data size request message type. */
	public static final int MSG_TYPE = 0xE5;

	/**
	 * Fields start at zero through the base no-argument constructor.
	 */
	public DataSizeRequest() {
	}

	/** Creates a data size request message with the specified request parameters. */
	public DataSizeRequest(int channelKey, int startSec, int endSec) {
		super(channelKey, startSec, endSec);
	}

	public DataSizeRequest(byte[] buffer, int offset, int length)
		throws InvalidInputException
	{
		// Parsing is inherited from IntervalRequest, including its check against offset + length.
		readFrom(buffer, offset, length);
	}

	/** Gets the data size request message type. */
	public int getDataType() {
		return MSG_TYPE;
	}
}
