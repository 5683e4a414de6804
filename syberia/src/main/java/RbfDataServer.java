/*
 * Serves one client connection, answering protocol requests from per-channel ring buffer files and
 * dated event files on disk. run reads one decoded message at a time and passes it to
 * handleRequest, which picks a handler by message type and then sends a Ready message and flushes.
 * Until a ConnectRequest succeeds, any other request ends the session; once granted, isConnected
 * stays set. Channel lookups go through a table filled from the station database in the
 * constructor. Handlers that open a ring buffer close it before they return, and the inherited
 * stayAlive flag ends the loop after terminate, a terminate message, an I/O failure or an idle
 * timeout.
 */
import ca.syberia.acq.RbfWrapper;
import ca.syberia.msg.ChannelList;
import ca.syberia.msg.RequestPending;
import ca.syberia.msg.TerminateMessage;
import ca.syberia.naqs.stndb.ChannelConfig;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.nda.CancelRequest;
import ca.syberia.nda.ChannelHeader;
import ca.syberia.nda.ChannelInfoRequest;
import ca.syberia.nda.ChannelListRequest;
import ca.syberia.nda.ConnectRequest;
import ca.syberia.nda.ConnectResponse;
import ca.syberia.nda.DataRequest;
import ca.syberia.nda.DataSize;
import ca.syberia.nda.DataSizeRequest;
import ca.syberia.nda.EventRequest;
import ca.syberia.nda.NaqsEvent;
import ca.syberia.nda.NaqsTrigger;
import ca.syberia.nda.NdaMessageDecoder;
import ca.syberia.nda.PrecisList;
import ca.syberia.nda.PrecisListRequest;
import ca.syberia.nda.ReadyMessage;
import ca.syberia.nda.ResponseFileMsg;
import ca.syberia.nda.SohRequest;
import ca.syberia.nda.TcpMsgLink;
import ca.syberia.nda.TimeSeriesRequest;
import ca.syberia.nda.TriggerRequest;
import ca.syberia.nda.Y5HeaderMsg;
import ca.syberia.net.ConnectionHandler;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.Packable;
import ca.syberia.util.Log;
import ca.syberia.util.Runner;
import ca.syberia.yfile.DataTag;
import ca.syberia.yfile.Y5Header;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Properties;

public class RbfDataServer extends Runner
	implements ConnectionHandler {

	/**
	 * sendChannelData checks for an incoming message after every 100th packet sent, so a client
	 * can stop a long transfer at most 100 packets later.
	 */
	public static final int CANCEL_INTERVAL = 100;
	/**
	 * Byte cap on a response file read; a longer file is sent as its first 64000 bytes only.
	 */
	public static final int MAX_RESPONSE_FILE = 64000;

	private StationDatabase stndb;			// station names from station database
	private ChannelConfigTable channels = new ChannelConfigTable();
	private TcpMsgLink connection;
	private DatedFileBuilder eventFileSource;		// stream of yevent files
	private int readTimeout = 1000;			// milliseconds
	private int writeTimeout = 10000;		// 10 seconds
	/**
	 * run divides this by readTimeout to get the number of consecutive idle reads allowed: 20000 /
	 * 1000 = 20 one-second timeouts before the session is closed.
	 */
	private int requestTimeout = 20000;		// 20 seconds
	private String name;
	private int port;
	private Properties usernames;
	/**
	 * Set by the first successful logon and never cleared, so later ConnectRequests skip the
	 * password checks.
	 */
	private boolean isConnected = false;

	/**
	 * The read timeout set here makes each idle read throw InterruptedIOException roughly every
	 * second, which run counts toward the idle limit. Every channel in the station database is
	 * copied into the channel table so later requests can look channels up by key.
	 */
	public RbfDataServer( Socket socket, 
			StationDatabase stnDatabase, 
			DatedFileBuilder eventFileBuilder, 
			Properties userlist ) 
		throws IOException {

		stndb = stnDatabase;

		connection = new TcpMsgLink( socket, 
			new NdaMessageDecoder(), writeTimeout, 
			TcpMsgLink.WRITE_CONNECT_TIME );
		
		connection.setReadTimeout( readTimeout );
		name = connection.toString();
		port = socket.getPort();
		usernames = userlist;
		eventFileSource = eventFileBuilder;

		Iterator iter = stndb.getChannels().iterator();
		while ( iter.hasNext() ) {
			channels.put( (ChannelConfig) iter.next() );
		}
	}

	public String connectionName() {
		return name;
	}

	private boolean isPacketAvailable() 
			throws IOException {
		return connection.isPacketAvailable();
	}


	/**
	 * Grants logon if the user list maps "any" to "none" (in any letter case), or else if the
	 * username has an entry and the request validates against it. A success writes a
	 * ConnectResponse carrying the client's protocol version but logs only the first logon; a
	 * failure sends a type 2 terminate, which ends the run loop.
	 */
	protected void handleConnectRequest( ConnectRequest request )
		throws IOException {

		String username = request.getUsername();

		boolean wasConnected = isConnected;

		if (! isConnected ) {
			String passwd = usernames.getProperty( "any" );
			isConnected = ( passwd != null && 
				passwd.equalsIgnoreCase( "none" ) );
		}

		if (! isConnected ) {
			String passwd = usernames.getProperty( username );
			isConnected = ( passwd != null &&
				request.isValid( passwd, 1800 ) );
		}

		if ( isConnected ) {
			connection.write( new ConnectResponse( 
				request.getProtocolVersion() ) );

			if (! wasConnected ) {
				Log.report( this, 31, Log.VERBOSE,
					new StringBuffer( "User " )
					.append( username )
					.append( " logged on from " )
					.append( connection ).toString() );
			}
		}
		else {
			terminate( 2, "invalid logon" );
			Log.report( this, 32, Log.VERBOSE,
				new StringBuffer("Invalid logon from ")
					.append( username ).toString() );
		}
	}

	protected void handleRequestPending( RequestPending request )
		throws IOException {

		// no need to reply to this
	}

	protected void handleCancelRequest( CancelRequest request )
		throws IOException {

		/**
 		*  Nothing to do here; a pending request is detected
		*  while channel data is being sent and stops the transfer.
		*/
	}

	/**
	 * Only clears the flag, so the current request still gets its Ready reply before run leaves
	 * its loop.
	 */
	protected void handleTerminateMessage( TerminateMessage request ) {
		stayAlive = false;
	}

	protected void handleTimeSeriesRequest( TimeSeriesRequest request )
		throws IOException {

		/**
 		*  Request for a time series, which is a set of correlated 
		*  data streams. Since this server is disk file 
		*  based rather than data acquisition based, this message 
		*  is not implemented.
		*/
	}

	/**
	 * Scans every event file the builder lists for the window and forwards triggers whose time
	 * falls inside it, both ends included. A trigger is kept only if its name resolves to a key in
	 * the channel list (-1 means unknown) and that key matches the requested one; a requested key
	 * of 0 matches every channel. The trigger is rebuilt so it carries the resolved key.
	 */
	protected void handleTriggerRequest( TriggerRequest request )
		throws IOException {

		ChannelList list = stndb.getChannelList();
		int startSec = request.getStartTime();
		int endSec = request.getEndTime();
		int keySpec = request.getKey();

		File [] files = eventFileSource.listFiles( startSec, endSec );

		for (int ix = 0; ix < files.length; ix++) {

			EventFileReader efr = new EventFileReader( files[ix] );
			
			NaqsTrigger trigger;

			while ((trigger = efr.nextTrigger()) != null) {

				double trigTime = trigger.getTriggerTime();
				if ( trigTime >= startSec &&
					trigTime <= endSec ) {
	
					String name = trigger.getName();
					int key = list.getKeyOf( name );

					if (key != -1 && 
						( key == keySpec || keySpec == 0) ) {	

						connection.write( new NaqsTrigger( 
							key, 
							name, 
							trigTime, 
							trigger.getDuration() ) );
					}
				}
			}
		}
	}

	/**
	 * Keeps events inside the window, both ends included, whose amplitude is at least the
	 * threshold; with a threshold of 0.5, an event of 0.5 is sent and one of 0.49 is not.
	 */
	protected void handleEventRequest( EventRequest request )
		throws IOException {

		int startSec = request.getStartTime();
		int endSec = request.getEndTime();
		double threshold = request.getAmplitude();

		File [] files = eventFileSource.listFiles( startSec, endSec );

		for (int ix = 0; ix < files.length; ix++) {

			EventFileReader efr = new EventFileReader( files[ix] );
			
			NaqsEvent event;

			while ((event = efr.nextEvent()) != null) {

				double eventTime = event.getEventTime();
				double amplitude = event.getAmplitude();
				if ( eventTime >= startSec &&
					eventTime <= endSec &&
					amplitude >= threshold ) {

					connection.write( event );
				}
			}
		}
	}

	// maps the channel type of a key to its ring buffer file tag
	private int lookupFileTag( int key ) {

		// Channel type 6 maps to tag 45, type 2 to tag 44 and every other type to 43; these are
		// the three tags getY5Header accepts.
		int type = ChannelKey.getTypeOf( key );
			
		if ( type == 6 ) {
			return 45;
		}
		else if ( type == 2 ) {
			return 44;
		}
		else {
			return 43;
		}
	}


	// open data ring buffer file corresponding to the key.
	// The caller should call rbf.closeRingBuffer() to avoid
	// resource leakage.
	private RbfWrapper openRingBuffer( int key ) {

		// Returns null for a key missing from the table or for a file that fails to open (a
		// nonzero return). The failed wrapper is closed here, so callers close only a non-null
		// result.
		ChannelConfig cfg = channels.get( new Integer( key ) );
		int tag = lookupFileTag( key );

		if ( cfg != null ) {

			String rbfName = cfg.getChannelPathName();
	
			RbfWrapper rbf = new RbfWrapper();
			if ( rbf.openRingBuffer( rbfName, tag ) == 0 ) {
				return rbf;
			}
			else {
				Log.report( this, 3, Log.DEBUG,
					new StringBuffer( "Can't open RBF File " )
						.append( rbfName ).toString() );

				rbf.closeRingBuffer();
			}
		}
		return null;
	}

	protected void handleChannelListRequest( ChannelListRequest request )
		throws IOException {

		/**
 		*  Send the channel list from the station database.
		*/

		connection.write( stndb.getChannelList() );
	}

	protected void handlePrecisListRequest( PrecisListRequest request )
		throws IOException {

		int [] keys = channels.getAllKeys() ;

		// Narrows all known keys to those the request selects; each survivor is opened only long
		// enough to read its time span.
		keys = request.getMatchingKeys( keys );

		int keyCount = keys.length;
		PrecisList list = new PrecisList();

		for (int ix = 0; ix < keyCount; ix++) {

			int key = keys[ix];
			String channelName = channels.getNameOf( key );

			RbfWrapper rbf = openRingBuffer( key );

			if ( rbf != null ) {
				// The ring buffer's start and end times are cut to whole seconds for the precis
				// entry.
				int rbfStart = (int) rbf.getStartTime();
				int rbfEnd = (int) rbf.getEndTime();

				rbf.closeRingBuffer();

				list.add( key, channelName, rbfStart, rbfEnd );
			}
		}

		/**
 		*  Note that only those channels with current ring buffers
		*  are returned in the precis list.  Requested channels 
		*  whose ring buffer files can't be opened are silently ignored.
		*/
		
		connection.write( list );
	}

	// reads at most maxLength bytes of the file
	protected byte [] readFileToBytes( String respFile, int maxLength ) {

		// Reads min(file length, maxLength) bytes, e.g. 64000 bytes of a 100000-byte file. Any
		// IOException, including an EOFException if the file is shorter than its reported length,
		// gives null.
		File file = new File( respFile );

		DataInputStream dis = null;

		try {
			dis = new DataInputStream( new BufferedInputStream(
				new FileInputStream( file ) ) );

			int bytesToRead = Math.min( (int) file.length(), maxLength );
	
			byte [] buffer = new byte[bytesToRead];
			dis.readFully( buffer );
			dis.close();

			return buffer;
		}
		catch ( IOException ioe ) {
			Log.report( this, 3, Log.DEBUG,
				new StringBuffer( "exception reading " )
					.append( respFile ).append( ": " )
					.append( ioe.toString() ).toString() );

			// dis is still null if the FileInputStream constructor threw; the broad catch absorbs
			// the resulting exception so null is still returned.
			try { dis.close(); } catch (Exception exc) {} 
		}
		return null;
	}

	protected void handleResponseRequest( int key ) 
		throws IOException {

		// An unknown key, a response file named "none" or an unreadable file all send no
		// ResponseFileMsg; the client gets only the Ready message from handleRequest.
		ChannelConfig cfg = channels.get( new Integer( key ) );

		if ( cfg != null ) {

			String respFile = cfg.getResponseFile();

			if ( respFile.equals( "none" ) ) {

				Log.report( this, 3, Log.DEBUG,
					new StringBuffer( "Channel data " )
						.append( "unavailable for " )
						.append( cfg.getDottedName() ).toString() );
			}
			else {

				byte [] respData = readFileToBytes( respFile, MAX_RESPONSE_FILE );

				if ( respData != null ) {

					connection.write(
						new ResponseFileMsg( 
							key, 
							respData ) );
				}
				else {

					Log.report( this, 3, Log.DEBUG,
						new StringBuffer( "Can't read response " )
							.append( "data from " )
							.append( respFile ).toString() );
				}
			}
		}
	}

	/**
	 * Reads the leading DataTag and goes on to read a Y5Header from the same stream only for the
	 * three ring buffer tags (43, 44, 45). Any other tag or any read error gives null.
	 */
	protected Y5Header getY5Header( String rbfName ) {

		DataInputStream dis = null;
		try {

			Y5Header yflhdr = null;

			dis = new DataInputStream( new BufferedInputStream(
				new FileInputStream( rbfName ) ) );

			DataTag fileTag = new DataTag( dis );
			int fileType = fileTag.getType();

			if ( fileType == 43
			  || fileType == 44
			  || fileType == 45 ) {

				yflhdr = new Y5Header();
				yflhdr.readHeader( dis );
			}
			else {
				Log.report( this, 3, Log.DEBUG,
					new StringBuffer( rbfName )
						.append( " is not a valid rbf type" ).toString() );
			}

			dis.close();
			return yflhdr;
		}
		catch ( IOException ioe ) {
			Log.report( this, 3, Log.DEBUG,
				new StringBuffer( "Error reading Y5Header " )
					.append( "from " )
					.append( rbfName )
					.append( ": " )
					.append( ioe ).toString() );

			try { dis.close(); } catch (Exception exc) {}
		}
		return null;
	}

	protected void handleY5HeaderRequest( int key ) 
		throws IOException {

		// Sends no reply for an unknown key or an unreadable header.
		ChannelConfig cfg = channels.get( new Integer( key ) );

		if ( cfg != null ) {

			String rbfName = cfg.getChannelPathName();

			Y5Header yflhdr = getY5Header( rbfName );

			if ( yflhdr != null ) {
				connection.write( new Y5HeaderMsg( key, yflhdr ) );
			}
			else {
				Log.report( this, 3, Log.DEBUG,
					new StringBuffer( "Can't read Y5Header from "  )
						.append( rbfName ).toString() );
			}
		}
	}

	protected void handleHeaderRequest( int key )
		throws IOException {

		// The ring buffer is opened only to confirm it is available and is closed at once; a
		// ChannelHeader goes out only for a named key whose buffer opens.
		String channelName = channels.getNameOf( key );
		String network = stndb.getNetworkTag();

		if ( channelName != null ) {

			RbfWrapper rbf = openRingBuffer( key );

			if ( rbf != null ) {

				rbf.closeRingBuffer();

				connection.write(
					new ChannelHeader( key, channelName, network  ) );
			}
		}
	}

	protected void handleInfoRequest( ChannelInfoRequest request )
		throws IOException {

		/**
 		*  Request for channel characteristics and/or frequency response
		*  functions for one of the channels returned
		*  in a PrecisList.
		*/
		int key = request.getKey();
		// A type other than the three handled here gets no reply.
		int requestType = request.getType();

		if ( requestType == ChannelInfoRequest.REQUEST_INFO ) {
			handleHeaderRequest( key );
		}
		else if ( requestType == ChannelInfoRequest.REQUEST_Y5HEADER ) {
			handleY5HeaderRequest( key );
		}
		else if ( requestType == ChannelInfoRequest.REQUEST_RESPONSE ) {
			handleResponseRequest( key );
		}
	}

	/**
	 * Counts ring entries between the first packet in the window and the packet found at endTime,
	 * wrapping past the last slot. With maxEntry 1000, firstEntry 990 and lastEntry 9, the result
	 * is 1 + (9 + 1000 - 990) % 1000 = 20. If no packet is found at endTime, the newest entry is
	 * used as the end; if the window holds no packet at all, the result is 0.
	 */
	private int getPacketCount( RbfWrapper rbf, int startTime, int endTime ) {

		int numEntry = 0;
		int maxEntry = rbf.getMaxEntry();
	
		// if there's no packets in the window, then numEntry = 0

		byte [] firstPkt = rbf.extractFirstPacket( startTime, endTime );
		if (firstPkt != null) {

			int firstEntry = rbf.getLastExtracted();
			int lastEntry  = rbf.getNewestEntry();

			// look for the packet at the end time to find the last entry

			byte [] lastPkt = rbf.extractNextPacket( endTime, endTime );
			if ( lastPkt != null ) {
				lastEntry = rbf.getLastExtracted();
			}

			numEntry = 1 +
				((lastEntry + maxEntry - firstEntry ) % maxEntry);
		}
		return numEntry;
	}

	private void sendChannelData( RbfWrapper rbf, long startSec, long endSec )
		throws IOException {

		int packetsSent = 0;
		boolean cancelled = false;

		byte [] pktBytes = rbf.extractFirstPacket( startSec, endSec );

		while ( pktBytes != null && ! cancelled ) { 

			NmxPacket nmxPacket = new NmxPacket( pktBytes, 0 );
			connection.write( nmxPacket );
			packetsSent++;

			// Checking only every CANCEL_INTERVAL packets keeps the availability poll off the
			// per-packet path; a waiting message of any kind ends the transfer.
			if ( packetsSent % CANCEL_INTERVAL == 0 ) {
				cancelled = isPacketAvailable();
			}

			pktBytes = rbf.extractNextPacket( startSec, endSec );
		}
		Log.report( this, 5, Log.VERBOSE,
			new StringBuffer( name )
				.append( " Sent " ).append( packetsSent )
				.append( " packets" ).toString() );
	}

	/**
	 * The finally clause closes the ring buffer even when a write to the client throws partway
	 * through the transfer.
	 */
	protected void handleDataRequest( DataRequest request )
		throws IOException {

		int key = request.getKey();
		int startTime = request.getStartTime();
		int endTime = request.getEndTime();

		RbfWrapper rbf = openRingBuffer( key );

		if ( rbf != null ) {
			try {
				sendChannelData( rbf, startTime, endTime );
			}
			finally {
				rbf.closeRingBuffer();
			}
		}
	}

	/**
	 * Handled in the same way as a data request: packets from the key's ring buffer are streamed
	 * for the window.
	 */
	protected void handleSohRequest( SohRequest request )
		throws IOException {

		int key = request.getKey();
		int startTime = request.getStartTime();
		int endTime = request.getEndTime();

		RbfWrapper rbf = openRingBuffer( key );

		if ( rbf != null ) {
			try {
				sendChannelData( rbf, startTime, endTime );
			}
			finally {
				rbf.closeRingBuffer();
			}
		}
	}

	/**
	 * Replies with the buffer's packet size and the number of packets in the window; a key whose
	 * ring buffer can't be opened gets no DataSize reply.
	 */
	protected void handleDataSizeRequest( DataSizeRequest request )
		throws IOException {

		int key = request.getKey();
		int startTime = request.getStartTime();
		int endTime = request.getEndTime();

		RbfWrapper rbf = openRingBuffer( key );

		if ( rbf != null ) {
			int packetLength = rbf.getPacketSize();
			int numEntry = getPacketCount( rbf, startTime, endTime );
			rbf.closeRingBuffer();

			connection.write( new DataSize( key, packetLength, numEntry ) );
		}
	}

	protected void handleUnknownRequest( Packable request )
		throws IOException {

		// An unrecognised message ends the session with a type 2 terminate that names the data
		// type.
		Log.report( this, 3, Log.VERBOSE,
			new StringBuffer( name ).append( " unknown request " )
				.append( request ).toString() );

		terminate( 2,
			new StringBuffer("Unknown message type ")
				.append( request.getDataType() ).toString() );
	}

	protected void handleRequest( Packable request )
		throws IOException {

		Log.report( this, 3, Log.DEBUG,
			new StringBuffer( name ).append( " Rx " )
				.append( request ).toString() );

		// ConnectRequest is tested before the logon check so a client that is not logged on can
		// still log on; every other branch requires isConnected.
		if ( request instanceof ConnectRequest ) {
			handleConnectRequest( (ConnectRequest) request );
		}
		else if ( ! isConnected ) {
			/** reject all other requests until connected **/

			terminate( 2, "not logged on" );
		}
		else if ( request instanceof TerminateMessage ) {
			handleTerminateMessage( (TerminateMessage) request );
		}
		else if ( request instanceof RequestPending ) {
			handleRequestPending( (RequestPending) request );
		}
		else if ( request instanceof CancelRequest ) {
			handleCancelRequest( (CancelRequest) request );
		}
		else if ( request instanceof ChannelListRequest ) {
			handleChannelListRequest( (ChannelListRequest) request );
		}
		else if ( request instanceof PrecisListRequest ) {
			handlePrecisListRequest( (PrecisListRequest) request );
		}
		else if ( request instanceof ChannelInfoRequest ) {
			handleInfoRequest( (ChannelInfoRequest) request );
		}
		else if ( request instanceof DataRequest ) {
			handleDataRequest( (DataRequest) request );
		}
		else if ( request instanceof SohRequest ) {
			handleSohRequest( (SohRequest) request );
		}
		else if ( request instanceof TimeSeriesRequest ) {
			handleTimeSeriesRequest( (TimeSeriesRequest) request );
		}
		else if ( request instanceof TriggerRequest ) {
			handleTriggerRequest( (TriggerRequest) request );
		}
		else if ( request instanceof EventRequest ) {
			handleEventRequest( (EventRequest) request );
		}
		else if ( request instanceof DataSizeRequest ) {
			handleDataSizeRequest( (DataSizeRequest) request );
		}
		else {
			handleUnknownRequest( request );
		}
		// Reached on every path, including rejected and unknown requests, so each request is
		// answered with a Ready message.
		connection.write( new ReadyMessage() );

		/**
  		*  Acknowledges completion of each request by sending the
		*  "Ready" message.
		*/

		connection.flush();
	}

	protected void terminate( int type, String msg ) {
		// Clearing stayAlive makes run leave its loop once the current iteration finishes; the
		// terminate message goes out via send rather than write.
		stayAlive = false;
		connection.send( new TerminateMessage( type, msg ) );
	}

	public void run() {
		// Counts consecutive read timeouts and is reset by any request that is handled without an
		// exception; reaching ticksUntilTimeout (20 with the defaults) sends a type 3 terminate.
		int ticksSinceLastResponse = 0;
		int ticksUntilTimeout = requestTimeout / readTimeout;

		while ( stayAlive
			&& (ticksSinceLastResponse < ticksUntilTimeout) ) {

			try {
				Packable request = connection.read();
				handleRequest( request );		
				ticksSinceLastResponse = 0;
			}
			catch ( InterruptedIOException iioe ) {
				if ( ++ticksSinceLastResponse >= ticksUntilTimeout ) {
					Log.report( this, 3, Log.DEBUG,
						new StringBuffer( name )
							.append( " timed out" ).toString() );
					terminate( 3,
						"connection timed out." );
				}
			}
			catch ( IOException ioe ) {
				// Any other I/O failure closes the session without sending a terminate message to
				// the client.
				Log.report(this, 1, Log.WARNING,
					new StringBuffer( "Exception on " )
						.append( name ).append( ": " )
						.append( ioe ).toString() );

				Log.report( this, 2, Log.WARNING,
					new StringBuffer( "Closing connection " )
						.append( name ).toString() );

				stayAlive = false;
			}
			catch ( Exception any ) {
				Log.report(this, 1, Log.WARNING,
					new StringBuffer( "Exception on " )
						.append( name ).append( ": " )
						.append( any ).toString() );

				Log.report( this, 2, Log.WARNING,
					new StringBuffer( "Closing connection " )
						.append( name ).toString() );

				// Unexpected exceptions also get a stack trace, since they point to something
				// other than a broken connection.
				any.printStackTrace();
				stayAlive = false;
			}
		}
		Log.report( this, 1, Log.VERBOSE,
			new StringBuffer( name ).append( " closing" ).toString() );
		// The link is closed on every normal exit from the loop, whether it came from a timeout, a
		// terminate, a client terminate message or a caught exception.
		connection.close();
	}

}
