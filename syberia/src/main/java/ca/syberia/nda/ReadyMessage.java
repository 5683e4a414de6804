package ca.syberia.nda;

import ca.syberia.msg.EmptyMessage;

/** An NDA message that lets the client know it can send requests. */
public class ReadyMessage extends EmptyMessage
{
	public static final int MSG_TYPE = 0xD0;

	public ReadyMessage() {
		super();
	}

	/**
	 * The buffer is ignored, so any length, including zero, is accepted.
	 */
	public ReadyMessage(byte buffer[], int offset, int length) {
		super();
	}

	public int getDataType() {
		return MSG_TYPE;
	}

	public String toString() {
		return "ReadyMessage";
	}
}
