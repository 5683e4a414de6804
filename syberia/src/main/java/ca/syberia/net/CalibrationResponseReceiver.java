/*
 * Listens for UDP datagrams on a multicast socket, checks each one with an InternetPacketWrapper,
 * and turns those of the calibration response type into CalibrationResponse objects passed to the
 * current PacketHandler. The constructor opens the socket and optionally joins a multicast group.
 * After that, each body() call performs one receive, with trybody() doing the parsing and body()
 * absorbing the timeouts produced by the 500 ms socket timeout. main() runs a standalone receiver
 * with file logging and no handler.
 */
package ca.syberia.net;

import ca.syberia.packet.CalibrationResponse;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.PacketHandler;
import ca.syberia.packet.PacketWrapper;
import ca.syberia.util.ErrorLog;
import ca.syberia.util.FileLog;
import ca.syberia.util.Log;
import ca.syberia.util.LoopRunner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class CalibrationResponseReceiver extends LoopRunner
{
	/**
	 * Datagrams longer than this are cut to 512 bytes by the socket, so the packet checks see only
	 * the first 512 bytes.
	 */
	static final int RX_BUFFER_SIZE = 512;
	private MulticastSocket ds = null;
	private PacketWrapper pw = new InternetPacketWrapper();
	private PacketHandler handler;
	
	public CalibrationResponseReceiver(int udpPortNum, String mCastAddr, PacketHandler pktHandler)
		throws java.io.IOException
	{
		handler = pktHandler;
	    try {
	    	ds = new PersistentMulticastSocket(udpPortNum, 30000);
	    	// The 500 ms timeout keeps receive() from blocking forever, so body() returns
	    	// regularly; the resulting timeout exception is an InterruptedIOException, which
	    	// body() ignores.
	    	ds.setSoTimeout(500);
			if (mCastAddr != null)
				joinGroup(mCastAddr);
	    } catch (IOException ioe) {
	      Log.report(this, 1, Log.FATAL,
	                 "Cannot open datagram socket.");
	      throw(ioe);
	    }
	}

    private void joinGroup(String mCastAddr) {
		try {
			ds.joinGroup(InetAddress.getByName(mCastAddr));
			Log.report(this, 2, Log.VERBOSE,
				"Receiving on multicast group "+mCastAddr);
		} catch (Exception exc) {
			// Failing to join is only a warning: the socket stays open and still receives
			// datagrams sent to its port.
			Log.report(this, 3, Log.WARNING,
				"Cannot join multicast group "+mCastAddr);
		}
	}

	public void setHandler(PacketHandler _handler) { handler = _handler; }

	protected void open() {
	    Log.report(this, 4, Log.VERBOSE,
	             "starting receiver on port " + ds.getLocalPort());
	}
	
	protected void close() { ds.close(); }
	
	private void trybody() throws IOException {
	    byte[] buffer = new byte[RX_BUFFER_SIZE];
	    DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
	    ds.receive(dp);
	    byte[] wpkt = dp.getData();
	    
	    Log.report(this, 4, Log.DEBUG, "Rx from port "+
	    		dp.getPort()+" on "+dp.getAddress().getHostAddress());
	    
	    // A packet that arrives after the runner was told to stop is dropped without parsing.
	    if (stayAlive && dp.getAddress() != null) {
	      String errMsg = "invalid packet: type="+pw.getDataType(wpkt)+", len="+dp.getLength()+", datalen="+
	    	pw.getDataLength(wpkt)+" from "+dp.getAddress().getHostAddress();
	      //is it parsable as a packet?
	      if (pw.isValidPacket(wpkt, dp.getLength())) {
	      	//yes
	    	//is it a calibration response?
	      	if (pw.getDataType(wpkt) == CalibrationResponse.MSG_TYPE) {
	    		//yes
	    		//handle it
	    		CalibrationResponse calResponse = new CalibrationResponse(buffer,
	    			pw.getDataOffset(),	pw.getDataLength(buffer));
	            Log.report(this, 5, Log.DEBUG, "got "+calResponse);			
	            if (handler != null) handler.put(calResponse);
	    	} else {
	      		//no
	      		Log.report(this, 1, Log.INFO, errMsg);
	    	}
	      } else {
	    	Log.report(this, 2, Log.INFO, errMsg);
	      }
	    }
	}
	
	protected void body() {
		try {
			trybody();
		} catch (InterruptedIOException e) {
			// just noop, no need to log anything 
		} catch (Exception any) {
			Log.report(this, 10, Log.WARNING, any.toString());
		}
    }
	
    public static void main(String args[]) throws IOException {
    	int port = 32000;
	String multicast = "230.1.2.1";
    	String  usage = "params are [p:udpPortNum] [m:mCastAddr]";
    	// Each argument is a two-character prefix followed by a value, and the prefix is matched
    	// case-insensitively; for example "P:4000" sets port 4000, while "m:" followed by a group
    	// address replaces the default group. Any argument shorter than three characters, or with
    	// another prefix, prints the usage and exits.
    	for (int ix = 0; ix < args.length; ix++) {
    		String arg = args[ix];
    		if (arg.length() < 3) {
    			System.out.println(usage);
    			System.exit(0);
    		}
    		String choice = arg.substring(0,2).toLowerCase();
    		String val = arg.substring(2);
    		if (choice.equals("p:")) port = Integer.parseInt(val);
    		else if (choice.equals("m:")) multicast= val;
	    	else {
	    		System.out.println(usage);
	    		System.exit(0);
	    	}
    	}
    	ErrorLog log = new FileLog(".", "CalibrationResponseReceiver.log");
    	Log.installLog(log);
    	log.setVerbosity(Log.DEBUG);

    	CalibrationResponseReceiver instance =
    		new CalibrationResponseReceiver(port, multicast, null);
    	instance.start();
    }
}
