package ca.syberia.net;

import ca.syberia.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps the live connection handlers of a MultiServer. The server thread adds and prunes them
 * while a status report may list them from another thread, so every method is synchronized.
 */
public class ConnectionMonitor
{
	private LinkedList handlers = new LinkedList();

	public synchronized void addThread(ConnectionHandler handler)
	{
		handlers.add(handler);
	}

	/**
	 * Drops every handler whose thread has ended.
	 */
	public synchronized void removeDeadThreads()
	{
		Iterator iter = handlers.iterator();
		while (iter.hasNext())
		{
			ConnectionHandler handler = (ConnectionHandler) iter.next();
			if (! handler.isAlive())
			{
				iter.remove();
				Log.report(this, 1, Log.VERBOSE,
					"Connection closed: "+handler.connectionName());
			}
		}
	}

	public synchronized int getThreadCount()
	{
		return handlers.size();
	}

	/**
	 * Stops every handler, alive or not, and forgets them all.
	 */
	public synchronized void removeAllThreads()
	{
		Iterator iter = handlers.iterator();
		while (iter.hasNext())
			((ConnectionHandler) iter.next()).stop();
		handlers.clear();
	}

	public synchronized void listAllThreads()
	{
		Iterator iter = handlers.iterator();
		while (iter.hasNext())
			Log.report(this, 2, Log.INFO, "Connection: "+
				((ConnectionHandler) iter.next()).connectionName());
	}
}
