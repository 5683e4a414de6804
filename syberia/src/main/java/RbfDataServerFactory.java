/*
 * Builds one RbfDataServer per accepted socket. The station database and user list are shared by
 * every handler, but each handler gets a fresh dated event file source built from the configured
 * directory and filename.
 */
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.net.ConnectionHandler;
import ca.syberia.net.ConnectionHandlerFactory;
import ca.syberia.util.Log;

import java.net.Socket;
import java.util.Properties;

public class RbfDataServerFactory 
		implements ConnectionHandlerFactory {

	private StationDatabase stndb;
	private Properties usernames;
	private EventSourceConfig eventSource;

	public RbfDataServerFactory( 
			StationDatabase stnDatabase, 
			EventSourceConfig eventConfig, 
			Properties userlist ) {

		stndb = stnDatabase;
		eventSource = eventConfig;
		usernames = userlist;
	}

	/**
	 * Logs and returns null instead of throwing when a handler can't be built.
	 */
	public ConnectionHandler createHandler( Socket socket ) {

		try {
			DatedFileBuilder dfb = new DatedFileBuilder( 
				eventSource.getDirectory(),
				eventSource.getFilename() );

			return new RbfDataServer( socket, 
				stndb, 
				dfb, 
				usernames );
		}
		catch ( Exception exc ) {
			Log.report( this, 0, Log.WARNING,
				new StringBuffer( "Exception creating RbfDataServer: " )
					.append( exc ).toString() );
			return null;
		}
	}
}
