package ca.syberia.util;

import java.util.LinkedList;

/**
 * A first-in first-out queue of strings that one thread fills and another drains.
 */
public class StringQueue
{
	private LinkedList queue = new LinkedList();

	public synchronized void put(String s) {
		queue.addLast(s);
		notifyAll();
	}

	public synchronized int size() {
		return queue.size();
	}

	/**
	 * Returns the oldest string, waiting up to timeoutMillis for one to arrive.
	 * @return null if none arrived in time
	 */
	public synchronized String get(int timeoutMillis) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (queue.isEmpty()) {
			long remaining = deadline - System.currentTimeMillis();
			if (remaining <= 0)
				return null;
			wait(remaining);
		}
		return (String) queue.removeFirst();
	}
}
