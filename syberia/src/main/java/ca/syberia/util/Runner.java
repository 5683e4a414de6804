package ca.syberia.util;

/**
 * Runs run() on a thread of its own. The loop in run() should end once stayAlive is cleared by
 * stop(). A subclass that re-arms the watchdog deadline with setWdgTimeout is reported as not
 * running well by isRunningOk() when it misses the deadline.
 */
public abstract class Runner implements Runnable
{
	protected volatile boolean stayAlive = true;
	private Thread thread;
	private volatile long wdgDeadline = 0;

	public Runner() {
		String name = getClass().getName();
		thread = new Thread(this, name.substring(name.lastIndexOf('.') + 1));
	}

	public void start() {
		thread.start();
	}

	/** Asks run() to end; it does not wait for it. */
	public void stop() {
		stayAlive = false;
	}

	public void join() throws InterruptedException {
		thread.join();
	}

	public boolean isAlive() {
		return thread.isAlive();
	}

	public void setPriority(int priority) {
		thread.setPriority(priority);
	}

	public int getPriority() {
		return thread.getPriority();
	}

	/** Arms the deadline: isRunningOk() fails if it is not armed again within seconds. */
	public void setWdgTimeout(int seconds) {
		wdgDeadline = System.currentTimeMillis() + 1000L * seconds;
	}

	/** Returns true while the thread is alive and any armed deadline has not passed. */
	public boolean isRunningOk() {
		return isAlive() && ((wdgDeadline == 0) || (System.currentTimeMillis() <= wdgDeadline));
	}

	/** Sleeps; an interruption only cuts the sleep short. */
	protected void sleep(int millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
		}
	}
}
