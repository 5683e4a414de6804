package ca.syberia.net;

import java.net.Socket;

/**
 * Makes the handler for each socket MultiServer accepts. A null handler makes MultiServer close
 * the socket.
 */
public interface ConnectionHandlerFactory
{
	public ConnectionHandler createHandler(Socket socket);
}
