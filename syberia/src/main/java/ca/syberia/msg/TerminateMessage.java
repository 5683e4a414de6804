package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * A message that ends a connection: an int reason, then the bytes of a text telling why.
 */
public class TerminateMessage implements Packable
{
	public static final int MSG_TYPE = 200;
	static final int INT_SIZE = 4;

	private int reason;
	private String message;

	public TerminateMessage(int reason)
	{
		this(reason, null);
	}

	/** A null message is sent as an empty text. */
	public TerminateMessage(int reason, String message)
	{
		this.reason = reason;
		this.message = (message == null) ? "" : message;
	}

	/**
	 * @exception InvalidInputException if fewer than four bytes are given.
	 */
	public TerminateMessage(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		readFrom(buffer, offset, length);
	}

	public int getDataType()
	{
		return MSG_TYPE;
	}

	public int getDataLength()
	{
		return INT_SIZE + message.getBytes().length;
	}

	/** The text runs to the end of the data or to a zero byte. */
	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		if (length < INT_SIZE)
			throw new InvalidInputException("readFrom: insufficient data");
		reason = BigEndian.readInt(buffer, offset);
		message = BigEndian.readString(buffer, offset + INT_SIZE, length - INT_SIZE);
	}

	public void writeTo(byte buffer[], int offset)
	{
		BigEndian.writeInt(buffer, offset, reason);
		byte text[] = message.getBytes();
		System.arraycopy(text, 0, buffer, offset + INT_SIZE, text.length);
	}

	/** Gets the text telling why the connection ends. */
	public String getTermMessage()
	{
		return message;
	}

	public String toString()
	{
		return getClass().getName() + " (" + reason + ", " + message + ")";
	}
}
