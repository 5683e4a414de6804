package ca.syberia.net;

/**
 * The settings of a MultiServer: listening port, connection limit and callback socket choice.
 */
public class MultiServerConfig
{
	private int port;
	private int maxConn;
	private boolean callback;

	public MultiServerConfig(int portNum, int connLimit, boolean useCallback)
	{
		port = portNum;
		maxConn = connLimit;
		callback = useCallback;
	}

	public int getPort()
	{
		return port;
	}

	public int getMaxConn()
	{
		return maxConn;
	}

	public boolean isCallback()
	{
		return callback;
	}
}
