/*
 * Runs the data access server as a loop thread. The constructor first logs to a fixed file, then
 * loads the ini file and the station database; their paths come from the first two arguments, or
 * defaults when those are absent. It then swaps in the configured application log, looks up the
 * watchdog and builds a MultiServer whose connection factory gets the station database, event
 * settings and user table. open starts the server, body reads console commands and rolls the log
 * over on a new date, tick feeds the watchdog while the server reports healthy, and close stops
 * the server.
 */
import ca.syberia.acq.Watchdog;
import ca.syberia.naqs.stndb.SimpleStationDatabase;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.net.MultiServer;
import ca.syberia.util.AppLog;
import ca.syberia.util.ConsoleMonitor;
import ca.syberia.util.FileLog;
import ca.syberia.util.Log;
import ca.syberia.util.LoopRunner;
import ca.syberia.util.StringQueue;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DataServer extends LoopRunner
{
	static final String VERSION = "1.5.5";
	static final String INI_FILE = "DataServer.ini";
	static final String STNDB_FILE = "Naqs.stn";

	private Watchdog m_watchdog;
	private DataServerConfig m_config;
	private AppLog m_appLog;
	private MultiServer m_server;
	private StationDatabase m_stndb;
	private RbfDataServerFactory m_factory;
	
	private StringQueue m_console;

	/**
	 * A failure to open the startup file log only prints a stack trace. Config and station
	 * database failures reach the caller as IOException.
	 */
	public DataServer(String[] args)
		throws IOException
	{
		super();
		try
		{
			Log.installLog(new FileLog("DataServer.log"));
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
		}
		
		loadConfig(args);
		loadStndb(args);

		// The application log is built from m_config, so loadConfig must run before this line.
		m_appLog = new AppLog(m_config.getLogConfig());
		Log.installLog(m_appLog);

		writeBanner();
		showParameters();
		
		m_watchdog = Watchdog.getWatchdog();
		if (m_watchdog.isOpen())
			Log.report(this,13,Log.INFO,
						"Using software watchdog.");
		else
			Log.report(this,12,Log.WARNING,
						"Software watchdog not found.");
		m_watchdog.startShutdownMonitor(this);
		
		m_console = ConsoleMonitor.getInputQueue();
		
		// The factory needs both the station database and the config, so both loads come first.
		m_factory = new RbfDataServerFactory(m_stndb,
										m_config.getEventConfig(),
										m_config.getUsers());
		m_server = new MultiServer(m_config.getServerConfig(),m_factory);
	}
	
	private void loadConfig(String[] args)
		throws IOException
	{
		String iniFileName = INI_FILE;
		if (args.length > 0)
			iniFileName = args[0];
		try
		{
			Log.report(this,1,Log.INFO,
					"Loading confguration from: "+iniFileName);
			m_config = new DataServerConfig(iniFileName);
		}
		catch (FileNotFoundException fnfe)
		{
			// Each load failure is rethrown as an IOException with the file name or cause in the
			// message, so main can report it in one place.
			throw new IOException("DataServer ini file not found: "+iniFileName);
		}
		catch (Exception exc)
		{
			throw new IOException("Error loading config: "+exc.getMessage());
		}
	}
	
	private void loadStndb(String[] args)
		throws IOException
	{
		String stnSource = STNDB_FILE;
		// With a single argument only the ini path changes, and the station database keeps its
		// default name.
		if (args.length > 1)
			stnSource = args[1];
		try
		{
			Log.report(this,2,Log.INFO,
					"loading station database from "+stnSource);
			m_stndb = new SimpleStationDatabase(stnSource);
		}
		catch (FileNotFoundException fnfe)
		{
			throw new IOException("Station database file not found: "+
									stnSource);
		}
		catch (Exception exc)
		{
			throw new IOException("Error loading station database: "+
									exc.getMessage());
		}
	}
	
	private void writeBanner()
	{
		Log.report(this,0,Log.INFO,
					"*********************************************");
		Log.report(this,0,Log.INFO,
				"* Example Corp Data Access Server");
		Log.report(this,0,Log.INFO,
				"* DataServer version "+VERSION);
		Log.report(this,0,Log.INFO,
				"* copyright (C) Example Corp, Inc. 2001-2002");
		Log.report(this,0,Log.INFO,
					"---------------------------------------------");
	}
	
	private void showParameters()
	{
	}

	/**
	 * An interrupt ends the sleep early and is swallowed without being passed on.
	 */
	protected void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {}
	}
	
	/**
	 * Drains every queued console line: "quit" returns false, "d", "v" and "i" set the log
	 * verbosity, "m" moves the log file, and any other input gets a warning. An IOException from
	 * moving the log, or an interrupt, ends the drain but still returns true.
	 */
	private boolean handleConsole()
	{
		try 
		{
			while (m_console.size() > 0)
			{
				String input = m_console.get(200);
				// A null result is skipped, and the loop rechecks the queue size.
				if (input == null)
					continue;
				if (input.equalsIgnoreCase("quit"))
				{
					Log.report(this,5,Log.INFO,
						"User exit.");
					return false;
				}
				if (input.equalsIgnoreCase("d"))
				{
					m_appLog.setVerbosity(Log.DEBUG);
					continue;
				}
				if (input.equalsIgnoreCase("v"))
				{
					m_appLog.setVerbosity(Log.VERBOSE);
					continue;
				}
				if (input.equalsIgnoreCase("i"))
				{
					m_appLog.setVerbosity(Log.INFO);
					continue;
				}
				if (input.equalsIgnoreCase("m"))
				{
					m_appLog.move();
					continue;
				}
				
				Log.report(this,9,Log.WARNING,
					"Invalid console input: "+input);
			}
		}
		catch (IOException e)
		{
			Log.report(this,8,Log.ERROR,
					"Error moving log file: "+e.getMessage());
		}
		catch (InterruptedException e) {}
		return true;
	}
	
	private boolean isAllRunningOK()
	{
		
		boolean isMultiServerOK = m_server.isRunningOk();
		if (!isMultiServerOK) Log.report(this,9,Log.ERROR,"MultiServer is not Running Ok");
		return  isMultiServerOK;		
	}
	
	protected void body()
	{
		if (m_appLog.reopenOnNewDate())
		{
			Log.report(this,0,
						Log.INFO,
						"DataServer version "+VERSION);
		}
		// With &=, once stayAlive is false it stays false, so console input can stop the loop but
		// never restart it.
		stayAlive &= handleConsole();
		sleep(200);
	}

	protected void tick()
	{
		// The watchdog is fed only while MultiServer reports it is running OK. Otherwise stayAlive
		// is cleared and the loop ends.
		if ( isAllRunningOK() )
			m_watchdog.hitWatchdog();
		else
		{
			Log.report(this,4,Log.FATAL,
					"Thread died ... quitting ...");
			stayAlive = false;
		}
	}
	
	protected void open()
	{
		m_server.start();
		// Waits one second after starting the server before logging success.
		sleep(1000);
		Log.report(this,10,Log.INFO,
					"DataServer started successfully");
	}
	
	protected void close()
	{
		m_server.stop();
		Log.report(this,3,Log.INFO,
					"DataServer stopped.");
	}
	
	public static void main(String[] args)
	{
		DataServer instance = null;
		try
		{
			instance = new DataServer(args);
		}
		catch (Exception exc)
		{
			Log.report("DataServer",10,Log.FATAL,
				"Cannot create DataServer: "+exc);
			// Exits with status 1 before start, so a null instance is never used.
			System.exit(1);
		}
		
		instance.start();
		try
		{
			// Waits for the loop thread to end, ignores any exception, and then exits with status
			// 0.
			instance.join();
		}
		catch (Exception e){}
		System.exit(0);
	}

}
