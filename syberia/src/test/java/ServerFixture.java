import ca.syberia.packet.ChannelKey;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A folder holding DataServer's settings, station file, response file, event file and ring
 * buffers (made by RingBufferWriter), and DataServer run in it as a child JVM on a free port.
 */
public class ServerFixture
{
	/** 2005-10-12 18:00:00 UTC; the ring buffers hold 300 seconds from here. */
	static final double T0 = 1129140000.0;
	static final int BTE = ChannelKey.makeKey(1001, 1, 0);
	static final int SOH = ChannelKey.makeKey(1001, 2, 0);
	static final int BHZ = ChannelKey.makeKey(1002, 1, 2);
	static final String RESPONSE = "poles 2 -0.1481 0.1481";

	final File dir;
	final int port;
	private Process process;

	ServerFixture(File dir, int maxConn, String users) throws IOException
	{
		this.dir = dir;
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		port = socket.getLocalPort();
		socket.close();
		write("DataServer.ini", "[Log]\nLogFilename = DataServer.log\nLogDirectory = log\n"
			+ "Verbosity = INFO\n[TcpServer]\nPort = " + port + "\nMaxConnections = " + maxConn
			+ "\n[EventData]\nDirectory = events\nFilename = Naqs.elf\n[Users]\n" + users);
		write("Naqs.stn", "[Network]\nName = XX\n[Channels]\n"
			+ "T270.BTE = 1001 1 0 rbf/T270.BTE.rbf response/T270.BTE.rsp\n"
			+ "T270.SOH = 1001 2 0 rbf/T270.SOH.rbf none\n"
			+ "DUN4.BHZ = 1002 1 2 rbf/DUN4.BHZ.rbf none\n");
		write("response/T270.BTE.rsp", RESPONSE);
		write("events/Naqs_20051012.elf", "t 2005-10-12-18:01:05.000 T270.BTE-1 12\n"
			+ "t 2005-10-12-18:01:07.250 DUN4.BHZ-1 9\ne Wed Oct 12 18:01:30 2005 10 60\n"
			+ "t 2005-10-12-18:09:00.000 T270.BTE-1 5\ne Wed Oct 12 18:20:00 2005 10 45\n");
		// 64-sample packets starting a quarter second after T0 do not line up with whole
		// seconds, and 468 packets in 400 slots make the ring wrap.
		RingBufferWriter.write(path("rbf/T270.BTE.rbf"), BTE, "T270.BTE", T0 + 0.25, 100, 300, 64, 400);
		RingBufferWriter.write(path("rbf/T270.SOH.rbf"), SOH, "T270.SOH", T0, 1, 300, 10, 30);
		RingBufferWriter.write(path("rbf/DUN4.BHZ.rbf"), BHZ, "DUN4.BHZ", T0, 40, 300, 40, 300);
	}

	String path(String name)
	{
		return new File(dir, name).getPath();
	}

	void write(String name, String text) throws IOException
	{
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	static String read(File file) throws IOException
	{
		return new String(java.nio.file.Files.readAllBytes(file.toPath()));
	}

	/** Starts DataServer with these arguments; with none, waits until it has started. */
	ServerFixture start(String[] args) throws Exception
	{
		String[] cmd = new String[4 + args.length];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = new File(DataServer.class.getProtectionDomain().getCodeSource().getLocation()
			.toURI()).getPath();
		cmd[3] = "DataServer";
		System.arraycopy(args, 0, cmd, 4, args.length);
		process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "out.txt")).start();
		if (args.length == 0)
			awaitLog("DataServer started successfully");
		return this;
	}

	ServerFixture start() throws Exception
	{
		return start(new String[0]);
	}

	/** All log files of the server, oldest name first. */
	String log() throws IOException
	{
		String[] names = new File(dir, "log").list();
		StringBuffer text = new StringBuffer();
		if (names != null)
		{
			Arrays.sort(names);
			for (int ix = 0; ix < names.length; ix++)
				text.append(read(new File(dir, "log/" + names[ix])));
		}
		return text.toString();
	}

	void awaitLog(String text) throws Exception
	{
		for (int ix = 0; ix < 200 && log().indexOf(text) < 0; ix++)
			Thread.sleep(100);
		if (log().indexOf(text) < 0)
			throw new AssertionError("no \"" + text + "\" in the log:\n" + log()
				+ read(new File(dir, "out.txt")));
	}

	void console(String line) throws IOException
	{
		OutputStream in = process.getOutputStream();
		in.write((line + "\n").getBytes());
		in.flush();
	}

	/** Waits for the server to end, killing it after 15 s. @return its exit status */
	int waitFor() throws InterruptedException
	{
		if (!process.waitFor(15, TimeUnit.SECONDS))
			process.destroy();
		return process.waitFor();
	}

	int stop() throws Exception
	{
		if (process.isAlive())
			console("quit");
		return waitFor();
	}
}
