package ca.syberia.msg;

/**
 * A message that asks the peer whether the link still works; the peer answers when it is ready.
 */
public class RequestPending extends EmptyMessage
{
	public static final int MSG_TYPE = 110;

	public RequestPending() {
	}

	/** The buffer is ignored, so any length, including zero, is accepted. */
	public RequestPending(byte buffer[], int offset, int length) {
	}

	public int getDataType()
	{
		return MSG_TYPE;
	}

	public String toString()
	{
		return "RequestPending";
	}
}
