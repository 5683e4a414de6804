package ca.syberia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Feeds the lines typed at the console into one shared queue. The reading thread is a daemon, so
 * it never keeps the process alive.
 */
public class ConsoleMonitor implements Runnable
{
	private static StringQueue queue = null;

	private ConsoleMonitor() {
	}

	/** Returns the console queue, starting the reading thread on the first call. */
	public static synchronized StringQueue getInputQueue()
	{
		if (queue == null) {
			queue = new StringQueue();
			Thread thread = new Thread(new ConsoleMonitor(), "ConsoleMonitor");
			thread.setDaemon(true);
			thread.start();
		}
		return queue;
	}

	public void run()
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = reader.readLine()) != null)
				queue.put(line);
		}
		catch (IOException e) {
			Log.report("ConsoleMonitor", 1, Log.WARNING, "Console read failed: " + e.getMessage());
		}
	}
}
