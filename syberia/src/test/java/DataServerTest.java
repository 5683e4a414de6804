/*
 * Exercises a data server run in a child JVM through ServerFixture, reached over TCP on 127.0.0.1.
 * One shared server is started before the class, with the users test and alice given one per line
 * as name = password, and it serves the tests that leave its state alone. Tests that end the
 * server, change its verbosity, wait out its idle timeout, cut its connection limit to 1 or list
 * the user any start a fixture of their own and stop it in finally. Clients speak to it through
 * TcpDataSource, raw TcpMsgLink messages, AccessDataServer or the TestDataSource console tool.
 * Small helpers turn a channel-list call into a failure message, skip Ready messages and read
 * timeouts, and count text in the logs and the output.
 */
import static org.junit.Assert.*;

import ca.syberia.dataServer.test.AccessDataServer;
import ca.syberia.msg.TerminateMessage;
import ca.syberia.nda.ChannelListRequest;
import ca.syberia.nda.ConnectRequest;
import ca.syberia.nda.ConnectResponse;
import ca.syberia.nda.NdaMessageDecoder;
import ca.syberia.nda.ReadyMessage;
import ca.syberia.nda.TcpDataSource;
import ca.syberia.nda.TcpMsgLink;
import ca.syberia.packet.Packable;
import ca.syberia.util.ConsoleMonitor;
import ca.syberia.util.StringQueue;
import ca.syberia.yfile.Y5File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DataServer and its clients, each against a DataServer started in a child JVM.
 */
public class DataServerTest
{
	/**
	 * As a class rule, the folder is made before startServer and deleted only after stopServer has
	 * run, so every fixture gets its own subfolder for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** One minute after T0: 2005-10-12 18:01:00 UTC. */
	static final int S = (int)ServerFixture.T0 + 60;

	/**
	 * Set in startServer and stopped in stopServer; tests that would alter the server use a
	 * fixture of their own instead.
	 */
	static ServerFixture server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new ServerFixture(tmp.newFolder(), 10, "test = none\nalice = secret\n").start();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	/**
	 * Each search starts one character past the last hit, so overlapping hits count too:
	 * count("aaa", "aa") is 2.
	 */
	static int count(String text, String part)
	{
		int n = 0;
		for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1))
			n++;
		return n;
	}

	/**
	 * Returns null when a channel-list request succeeds, else the IOException's message, so a test
	 * can assert on the exact reason the server refused or closed the link.
	 */
	static String failure(TcpDataSource ds)
	{
		try
		{
			ds.getChannelList();
			return null;
		}
		catch (IOException ioe)
		{
			return ioe.getMessage();
		}
	}

	/** Reads messages until one that is not a read timeout or Ready arrives. */
	static Packable next(TcpMsgLink link) throws IOException
	{
		// There is no limit on the loop, so a caller that gets only Ready messages or read
		// timeouts relies on the test's timeout to end.
		for (;;)
		{
			try
			{
				Packable pkt = link.read();
				if (!(pkt instanceof ReadyMessage))
					return pkt;
			}
			catch (InterruptedIOException iioe) {}
		}
	}

	/**
	 * A raw link that sends no logon of its own, so a test can send a request before any
	 * ConnectRequest or time an idle connection.
	 */
	static TcpMsgLink link(int port) throws IOException
	{
		return new TcpMsgLink(new Socket("127.0.0.1", port), new NdaMessageDecoder(), 10000,
			TcpMsgLink.READ_CONNECT_TIME);
	}

	@Test
	public void serverStartsTakesConsoleCommandsAndNeedsItsIni() throws Exception
	{
		// A server of its own, since QUIT ends the process and the test then checks the exit code
		// and the log files it leaves.
		ServerFixture own = new ServerFixture(tmp.newFolder(), 10, "test = none\n").start();
		// v, d and i are expected to set the verbosity to VERBOSE, DEBUG and INFO in that order, m
		// to move the log, and hello to be refused as invalid input.
		own.console("v");
		own.console("d");
		own.console("i");
		own.console("m");
		own.console("hello");
		own.console("QUIT");
		assertEquals(0, own.waitFor());
		// m renamed the day's file with the time added and went on in a fresh one.
		File[] logs = new File(own.dir, "log").listFiles();
		assertEquals(2, logs.length);
		// The moved file's name has the time added, so the longer of the two names picks it out.
		boolean firstMoved = logs[0].getName().length() > logs[1].getName().length();
		String moved = ServerFixture.read(logs[firstMoved ? 0 : 1]);
		String fresh = ServerFixture.read(logs[firstMoved ? 1 : 0]);
		assertTrue(moved.indexOf("* DataServer version 1.5.5") >= 0);
		assertTrue(moved.indexOf("* DataServer version 1.5.5") < moved.indexOf("set to VERBOSE"));
		assertTrue(moved.indexOf("set to VERBOSE") < moved.indexOf("set to DEBUG"));
		assertTrue(moved.indexOf("set to DEBUG") < moved.indexOf("set to INFO"));
		assertTrue(fresh.indexOf("Invalid console input: hello") >= 0);
		assertTrue(fresh.indexOf("Invalid console input: hello") < fresh.indexOf("User exit."));

		// A restart with an ini file that does not exist must exit with code 1 and write its
		// reason to DataServer.log in the fixture folder.
		own.start(new String[] {"missing.ini"});
		assertEquals(1, own.waitFor());
		assertTrue(ServerFixture.read(new File(own.dir, "DataServer.log"))
			.contains("Cannot create DataServer: java.io.IOException: DataServer ini file not found: missing.ini"));
	}

	@Test
	public void logonNeedsAListedUserOrAnyAndComesFirst() throws Exception
	{
		// The right password passes; a wrong password and an unlisted user are both closed with
		// the same invalid logon message.
		assertNull(failure(new TcpDataSource("127.0.0.1", server.port, "alice", "secret")));
		assertEquals("connection closed by server: invalid logon",
			failure(new TcpDataSource("127.0.0.1", server.port, "alice", "guess")));
		assertEquals("connection closed by server: invalid logon",
			failure(new TcpDataSource("127.0.0.1", server.port, "bob", "none")));

		// A request sent before logging on is answered with a TerminateMessage reading not logged
		// on.
		TcpMsgLink link = link(server.port);
		link.write(new ChannelListRequest());
		link.flush();
		assertEquals("not logged on", ((TerminateMessage)next(link)).getTermMessage());
		link.close();

		// With any listed as a user, an unlisted name with any password logs on.
		ServerFixture open = new ServerFixture(tmp.newFolder(), 10, "any = none\n").start();
		try
		{
			assertNull(failure(new TcpDataSource("127.0.0.1", open.port, "bob", "whatever")));
		}
		finally
		{
			open.stop();
		}
	}

	@Test(timeout = 60000)
	public void testDataSourceRunsItsConsoleCommands() throws Exception
	{
		// All the commands are queued before TestDataSource.main runs, so it reads them one by one
		// and returns at quit.
		String t0 = String.valueOf((int)ServerFixture.T0);
		String[] lines = {"help", "gcl", "dcl", "gpl", "dpl", "ch t270.bte", "yf T270.BTE",
			"rf T270.BTE", "ds T270.BTE " + S + " 2", "data T270.BTE " + S + " 2",
			"soh T270.SOH " + S + " 30 1 2", "ts T270.BTE " + S + " 10",
			"trigs T270.BTE " + t0 + " 300", "trigs all " + t0 + " 300", "events " + t0 + " 300",
			"yfile T270.BTE 2005-10-12-18:01:00 2", "close", "frobnicate", "data XYZ.ABC 0 1", "quit"};
		// The console reader must not take the bytes of surefire's own input.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		// The first call starts the console thread, which finds the emptied System.in already at
		// its end and stops, so only the queued lines arrive.
		StringQueue console = ConsoleMonitor.getInputQueue();
		for (int ix = 0; ix < lines.length; ix++)
			console.put(lines[ix]);
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Standard output is captured so the test can check what the commands print, and it is
		// restored in finally even if main throws.
		System.setOut(new PrintStream(bytes, true));
		try
		{
			TestDataSource.main(new String[] {"test", "none", "127.0.0.1", "" + server.port});
		}
		finally
		{
			System.setOut(stdout);
		}
		String out = bytes.toString();
		assertTrue(out.contains("The following commands are supported:"));
		assertEquals(2, count(out, "T270.BTE " + ServerFixture.BTE + "\n"));
		assertEquals(2, count(out, "DUN4.BHZ " + ServerFixture.BHZ + "\n"));
		// The BTE ring wrapped: its oldest packet is number 68, 43.77 s after T0.
		assertEquals(2, count(out, "T270.BTE Inst1001   65601792 1129140043 1129140299\n"));
		assertEquals(2, count(out, "T270.SOH Inst1001   65602048 1129140000 1129140290\n"));
		assertTrue(out.contains("channel header is ca.syberia.nda.ChannelHeader (T270.BTE 65601792) XX"));
		assertTrue(out.contains("STNID      = T270..BTE"));
		assertTrue(out.contains("SampleRate        = 100.0"));
		assertTrue(out.contains(ServerFixture.RESPONSE + ">"));
		// Packets 93 to 96 (59.77 s to 62.33 s) touch the window from 60 s to 62 s.
		assertTrue(out.contains("packet length is 281, packet count is 4"));
		assertEquals(4, count(out, "DataPacket type 1 key 0x3e90100"));
		assertTrue(out.contains("(2 bundles)"));
		assertEquals(4, count(out, "NmxPacket type 2 key 0x3e90200"));
		assertTrue(out.contains("at sample rate 0\nend of data"));
		assertEquals(2, count(out, "NaqsTrigger T270.BTE"));
		assertEquals(1, count(out, "NaqsTrigger DUN4.BHZ"));
		assertEquals(1, count(out, "NaqsEvent (1.12914009E9, 60.0, 1.0)"));
		assertEquals(1, count(out, "NaqsEvent"));
		assertTrue(out.contains("closing ds"));
		assertTrue(out.contains("unknown command frobnicate"));
		assertTrue(out.contains("channel not found: XYZ.ABC"));
		assertTrue(out.endsWith("quitting... goodbye\n>"));

		// The yfile command writes this file in the working directory, named after the channel and
		// the window start; the test reads its samples back and deletes it.
		File yfile = new File("YT270_BTE_20051012.180100");
		DataInputStream in = new DataInputStream(new FileInputStream(yfile));
		int[] samples = new Y5File(in).getData().getData();
		in.close();
		yfile.delete();
		// Two seconds at 100 samples per second give 200 samples, each checked against the value
		// RingBufferWriter gives for its own time.
		assertEquals(200, samples.length);
		for (int ix = 0; ix < samples.length; ix++)
			assertEquals(RingBufferWriter.sampleValue(S + ix / 100.0), samples[ix]);
	}

	@Test(timeout = 60000)
	public void idleConnectionIsEndedAndTheNextRequestConnectsAgain() throws Exception
	{
		// A server of its own at debug level, which logs each connection that times out.
		ServerFixture own = new ServerFixture(tmp.newFolder(), 10, "test = none\n").start();
		try
		{
			// Debug verbosity is set first, so each connection that times out is logged and can be
			// counted.
			own.console("d");
			TcpDataSource ds = new TcpDataSource("127.0.0.1", own.port, "test", "none");
			assertNotNull(ds.getChannelHeader(ServerFixture.BTE));
			TcpMsgLink link = link(own.port);
			// A short read timeout keeps next() looping in small steps while the link is idle.
			link.setReadTimeout(100);
			link.write(new ConnectRequest("test", "none", 0, link.getConnectTime()));
			link.flush();
			assertTrue(next(link) instanceof ConnectResponse);
			// The idle time is measured from the ConnectResponse, and the server is expected to
			// end the link after 19 to 30 seconds.
			long start = System.currentTimeMillis();
			// Reason 3, as the server's timeout asks, then the text.
			assertTrue(next(link).toString().endsWith("TerminateMessage (3, connection timed out.)"));
			long idle = System.currentTimeMillis() - start;
			assertTrue("idle " + idle, idle > 19000 && idle < 30000);
			link.close();
			// The server ends ds's own idle link too.
			for (int ix = 0; ix < 100 && count(own.log(), " timed out") < 2; ix++)
				Thread.sleep(100);
			// Two timeouts are expected, the raw link's and ds's; the loop above polls for up to
			// 10 seconds, 100 times 100 ms, because the server writes them to its log on its own.
			assertEquals(2, count(own.log(), " timed out"));

			// ds must connect again by itself after its link was ended, which gives a third Got
			// connection line.
			assertNotNull(ds.getChannelHeader(ServerFixture.BTE));
			for (int ix = 0; ix < 20 && count(own.log(), "Got connection") < 3; ix++)
				Thread.sleep(100);
			assertEquals(3, count(own.log(), "Got connection"));
			ds.close();
		}
		finally
		{
			own.stop();
		}
	}

	@Test(timeout = 60000)
	public void clientOverMaxConnectionsWaitsUntilAnotherLeaves() throws Exception
	{
		// A limit of 1, so the second client has to wait for the first.
		ServerFixture one = new ServerFixture(tmp.newFolder(), 1, "test = none\n").start();
		try
		{
			TcpDataSource first = new TcpDataSource("127.0.0.1", one.port, "test", "none");
			assertNull(failure(first));
			final TcpDataSource second = new TcpDataSource("127.0.0.1", one.port, "test", "none");
			final String[] result = {"not served"};
			Thread client = new Thread() {
				public void run()
				{
					result[0] = failure(second);
				}
			};
			client.start();
			// After 2.5 seconds the second client still has no answer, so it is being held rather
			// than refused.
			client.join(2500);
			assertTrue(client.isAlive());
			// Closing the first frees the only connection; the second must then be served within
			// 20 seconds, which replaces the starting text in result[0] with null.
			first.close();
			client.join(20000);
			assertNull(result[0]);
			second.close();
		}
		finally
		{
			one.stop();
		}
	}

	@Test
	public void accessDataServerGivesTheSamplesOfAWindow() throws Exception
	{
		// The shared server lists 3 channels; getSampleRate and getData take times in
		// milliseconds, while S is in seconds.
		AccessDataServer access = new AccessDataServer("test", "none", "127.0.0.1", server.port);
		assertEquals(3, access.getChannelList().getChannelKeys().length);
		assertEquals(40, access.getSampleRate("dun4.bhz", S * 1000.0));
		// 60.25 s to 62.5 s after T0 at 100 samples per second.
		int[] samples = access.getData("T270.BTE", S * 1000.0 + 250, S * 1000.0 + 2500);
		// 225 samples for 2.25 seconds, not 226, so the end of the window is not included.
		assertEquals(225, samples.length);
		for (int ix = 0; ix < samples.length; ix++)
			assertEquals(RingBufferWriter.sampleValue(S + 0.25 + ix / 100.0), samples[ix]);
		// 60.1 s to 60.3 s lies inside one packet, which runs from 59.77 s to 60.41 s.
		samples = access.getData("T270.BTE", S * 1000.0 + 100, S * 1000.0 + 300);
		// Only the 20 samples of the window come back, so a window inside one packet is cut out of
		// it rather than returned whole.
		assertEquals(20, samples.length);
		for (int ix = 0; ix < samples.length; ix++)
			assertEquals(RingBufferWriter.sampleValue(S + 0.1 + ix / 100.0), samples[ix]);
	}
}
