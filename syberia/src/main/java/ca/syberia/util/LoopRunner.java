package ca.syberia.util;

/**
 * A Runner whose run() calls open(), then body() over and over with tick() about once a second
 * while stayAlive holds, then close(). body() should return often, so that stop() takes effect.
 */
public abstract class LoopRunner extends Runner
{
	private static final int TICK_MILLIS = 1000;

	public void run()
	{
		try {
			open();
			long nextTick = System.currentTimeMillis() + TICK_MILLIS;
			while (stayAlive) {
				body();
				long now = System.currentTimeMillis();
				if (now >= nextTick) {
					tick();
					nextTick = now + TICK_MILLIS;
				}
			}
		}
		finally {
			close();
		}
	}

	protected abstract void body();

	protected void open() {
	}

	protected void tick() {
	}

	protected void close() {
	}
}
