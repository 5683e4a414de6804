package ca.syberia.acq;

import ca.syberia.util.Log;
import ca.syberia.util.Runner;

/**
 * The process's software watchdog. Once a runner has been handed to startShutdownMonitor, and
 * while it is alive, hitWatchdog() must be called at least every 60 seconds; otherwise the
 * process is reported as hung and halted at once, so that it can be restarted. The same call adds
 * a shutdown hook that stops the runner and waits for it, so a Ctrl-C or a kill lets it close
 * cleanly.
 */
public class Watchdog implements Runnable
{
    private static final int TIMEOUT_MILLIS = 60000;
    private static final int CHECK_MILLIS = 1000;

    private static Watchdog watchdog = null;

    private Thread thread;
    private volatile Runner monitored = null;
    private volatile long lastHit;

    private Watchdog()
    {
        lastHit = System.currentTimeMillis();
        thread = new Thread(this, "Watchdog");
        thread.setDaemon(true);
        thread.start();
    }

    /** Returns the watchdog of this process, starting it on the first call. */
    public static synchronized Watchdog getWatchdog()
    {
        if (watchdog == null)
            watchdog = new Watchdog();
        return watchdog;
    }

    /** Returns true while the watchdog thread runs. */
    public boolean isOpen()
    {
        return thread.isAlive();
    }

    public void hitWatchdog()
    {
        lastHit = System.currentTimeMillis();
    }

    /**
     * Starts watching runner and adds the shutdown hook that stops it.
     */
    public void startShutdownMonitor(final Runner runner)
    {
        hitWatchdog();
        monitored = runner;
        Runtime.getRuntime().addShutdownHook(new Thread("ShutdownMonitor") {
            public void run()
            {
                runner.stop();
                try
                {
                    runner.join();
                }
                catch (InterruptedException e) {}
            }
        });
    }

    public void run()
    {
        for (;;)
        {
            try
            {
                Thread.sleep(CHECK_MILLIS);
            }
            catch (InterruptedException e) {}
            Runner runner = monitored;
            if (runner != null && runner.isAlive()
                && System.currentTimeMillis() - lastHit > TIMEOUT_MILLIS)
            {
                Log.report(this, 1, Log.FATAL,
                    "Not hit for " + (TIMEOUT_MILLIS / 1000) + " seconds: halting.");
                Runtime.getRuntime().halt(1);
            }
        }
    }
}
