package ca.syberia.net;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The listening socket MultiServer uses when callback is chosen. An accept timeout of 0 waits for
 * ever.
 */
public class CallbackServer extends ServerSocket
{
	public CallbackServer(int port, int backlog, int acceptTimeoutMillis)
		throws IOException
	{
		super(port, backlog);
		setSoTimeout(acceptTimeoutMillis);
	}
}
