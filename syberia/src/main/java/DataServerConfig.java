/*
 * Reads the ini file through SimpleParser in the order Log, TcpServer, EventData, Users. It builds
 * the log, TCP server and event source settings plus a username-to-password table, and DataServer
 * hands these on to its parts.
 */
import ca.syberia.net.MultiServerConfig;
import ca.syberia.util.AppLogConfig;
import ca.syberia.util.LogConfig;
import ca.syberia.util.SimpleParser;

import java.io.IOException;
import java.util.Properties;

public class DataServerConfig 
{
	private LogConfig logConfig;
	private MultiServerConfig serverConfig;
	private EventSourceConfig eventConfig;
	private Properties users;
	
	public DataServerConfig(String filename)
		throws IOException
	{
		super();
		users = new Properties();
		
		SimpleParser parser = new SimpleParser(filename);
		
		parser.getHeader("Log");
		logConfig = new AppLogConfig(parser.readString("LogFilename"),
									 parser.readString("LogDirectory"),
									 parser.readString("Verbosity"));
									 
		parser.getHeader("TcpServer");
		serverConfig = new MultiServerConfig(parser.readInt("Port"),
									parser.readInt("MaxConnections"),
									false);
									
		parser.getHeader("EventData");
		eventConfig = new EventSourceConfig(parser.readString("Directory"),
									 parser.readString("Filename"));
									 
		parser.getHeader("Users");
		// Each parameter line in the Users section is read as username = password, using the
		// line's label as the username. The loop ends at the first line that isNextLineParam
		// rejects. A repeated username keeps its last password, because Properties.put replaces
		// the earlier value.
		while (parser.isNextLineParam())
		{
			String username = parser.peekLabel();
			String password = parser.readString(username);
			users.put(username,password);
		}
	}
	
	public LogConfig getLogConfig()
	{
		return logConfig;
	}
	
	public MultiServerConfig getServerConfig()
	{
		return serverConfig;
	}
	
	public EventSourceConfig getEventConfig()
	{
		return eventConfig;
	}
	
	/**
	 * Returns the same Properties object the constructor filled, so changes made by callers show
	 * up here.
	 */
	public Properties getUsers()
	{
		return users;
	}
}
