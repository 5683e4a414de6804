/*
 * Accepts TCP connections on one port and starts a ConnectionHandler thread, made by the supplied
 * factory, for each one, tracking live handlers in a ConnectionMonitor. run() opens the server
 * socket and then loops while stayAlive: it refreshes the watchdog timeout, prunes dead handlers
 * and accepts only while the live count is below maxConn. When the loop ends it closes the socket
 * and all handlers. The counters read by reportStatus() and reportSummary() are shared with
 * handleConnection() under this object's lock.
 */
package ca.syberia.net;

import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.util.Runner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

public class MultiServer extends Runner
{
    private static final int WDG_LOOP_TIMEOUT = 60;

    private ConnectionHandlerFactory factory;
    private int                      port;
    private int                      maxConn;
    private boolean                  callback = false;
    private int 					 timeoutMillis = 10000;
    private ServerSocket             server;
    private ConnectionMonitor        monitor = new ConnectionMonitor();
    private String 					   lastReport;
    private int                      connectionCount;
    private NmxDateFormat            dateFormat =
    	new NmxDateFormat("yyyy/MM/dd_HH:mm:ss");

    public MultiServer(int portNum, int connLimit, boolean useCallback,
                       ConnectionHandlerFactory handlerFactory) {
        port     = portNum;
        maxConn  = connLimit;
        callback = useCallback;
        factory  = handlerFactory;

        setWdgTimeout(WDG_LOOP_TIMEOUT);
        resetStatus();
    }

    public MultiServer(MultiServerConfig config,
                       ConnectionHandlerFactory handlerFactory) {
      this(config.getPort(), config.getMaxConn(), config.isCallback(),
        handlerFactory);
    }

    protected void open() {
        setPriority(8);
        try {
            // With callback set, a CallbackServer is used instead of a plain ServerSocket; both
            // get a backlog of 5.
            if (callback)
              server = new CallbackServer(port, 5, 0);
            else server = new ServerSocket(port, 5);
            // The 3 s accept timeout lets the loop wake regularly to prune dead handlers and to
            // notice stayAlive turning false.
            server.setSoTimeout(3000);

            Log.report(this, 1, Log.INFO,
                       "starting with priority "+getPriority());
            Log.report(this, 4, Log.INFO,
                       "listening on port " + server.getLocalPort());
        } catch (IOException ioe) {
        	// Clearing stayAlive makes run() skip its loop and go straight to close(), which
        	// tolerates the null server.
        	stayAlive = false;
            Log.report(this, 11, Log.FATAL, 
            		"Cannot start service: "+ioe.getMessage());
        }
    }

    protected ConnectionHandler createHandler(Socket socket) {
        // Any factory failure yields null, which handleConnection() answers by closing the socket.
        try { return factory.createHandler(socket); }
        catch (Exception any) { return null; }
    }

    protected void handleConnection(Socket socket) {
        ConnectionHandler handler = createHandler(socket);
        if (handler != null) {
            handler.start();
            monitor.addThread(handler);
            // This uses the same lock as reportSummary(), so a connection counted between its
            // report and its reset is not lost.
            synchronized (this) { connectionCount++; }
            Log.report(this, 0, Log.INFO,
                       "Got connection (" + monitor.getThreadCount() +
                       ") from " + handler.connectionName());
        } else { 
            try {
				socket.close();
			} catch (IOException e) {}			
        }
    }

    protected void acceptConnection() {
        try {
            Socket socket = server.accept();
            handleConnection(socket);
        } catch (InterruptedIOException iioe) {
            // An accept timeout is followed by a one-second pause before the loop runs again.
            sleep(1000);
        } catch (IOException ioe) {
            Log.report(this, 26, Log.ERROR,
            		   "Server error: "+ioe.getMessage());
        }
    }

    protected void close() {
        try {
        	if (server != null) server.close();
        } catch (IOException ioe) {
            Log.report(this, 20, Log.ERROR,
                       "Unable to close server socket.");
        }
        monitor.removeAllThreads();
    }

    public void run() {
        // main loop:
        // -- check for new connections
        // -- remove dead connection threads
        setWdgTimeout(WDG_LOOP_TIMEOUT);
        open();
        while (stayAlive) {
          setWdgTimeout(WDG_LOOP_TIMEOUT);
          monitor.removeDeadThreads();
          // For example, with maxConn 10 and 10 live handlers, the loop sleeps a second per pass
          // until removeDeadThreads() drops one.
          if (monitor.getThreadCount() < maxConn) acceptConnection();
          else sleep(1000);
        }
        close();
        Log.report(this, 18, Log.INFO, "Stopped.");
    }

    protected synchronized void reportStatus() {
        Log.report(this, 0, Log.INFO,
                   "New connections since "+lastReport+": " +
                    connectionCount);
        Log.report(this, 0, Log.INFO,
                   "Current number of connections: " + monitor.getThreadCount());
        monitor.listAllThreads();
    }

    protected void resetStatus() {
        // The current time is passed as whole seconds, not milliseconds.
        lastReport      = dateFormat.format(System.currentTimeMillis()/1000);
        connectionCount = 0;
    }

    public synchronized void reportSummary()
    {
    	reportStatus();
        resetStatus();
    }

    public void reportStatus(String hint) {
    	// Only the hints ALL, SUMMARY and CONNECTIONS produce a report, and unlike reportSummary()
    	// this does not reset the counters.
    	if (hint.equals("ALL") || hint.equals("SUMMARY") ||
    		hint.equals("CONNECTIONS"))
    		reportStatus();
    }		
}
