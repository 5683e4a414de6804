package ca.syberia.net;

/**
 * One client connection served on its own thread, as MultiServer starts and watches it.
 */
public interface ConnectionHandler
{
	public void start();

	public String connectionName();

	public boolean isAlive();

	public void stop();
}
