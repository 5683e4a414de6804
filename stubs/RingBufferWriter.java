import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.NmxPacket;
import ca.syberia.util.BigEndian;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.yfile.DataTag;
import ca.syberia.yfile.StnInfo;
import ca.syberia.yfile.Y5Header;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Stand-in for the acquisition server that writes ring buffer files. It writes one channel's ring
 * buffer file as the data server reads it: a DataTag of the file type (43 data, 44 SOH, 45 serial,
 * from the key's data type), the channel's Y5Header, a DataTag of type Y5Header.TAG_RBF_DATA, the
 * ints maxEntry, packetSize, oldestEntry and newestEntry, then the slots, one NMX packet each.
 * Data packets carry the signal that sampleValue computes; a channel of type 2 gets SOH packets
 * whose payload holds the same values as 4-byte ints. When there are more packets than slots the
 * ring wraps and keeps the newest.
 */
public class RingBufferWriter
{
	static final int PACKET_HEADER_LENGTH = 25;

	/**
	 * The signal at a time, in counts: a sine of 10000 counts with a 7.3 second period plus a
	 * slower one, so neighbouring samples and whole seconds differ.
	 */
	public static int sampleValue(double timeSec)
	{
		return (int)Math.round(10000.0 * Math.sin(2.0 * Math.PI * timeSec / 7.3)
							+ 3000.0 * Math.sin(2.0 * Math.PI * timeSec / 611.0));
	}

	/**
	 * Writes a ring buffer file.
	 * @param fileName file to write; its folder is made if missing
	 * @param key channel key (ChannelKey)
	 * @param name channel name, station and channel joined by a dot (e.g. T270.BTE)
	 * @param startTime time of the first sample, seconds since 1970
	 * @param sampleRate samples per second
	 * @param seconds length of the recording
	 * @param samplesPerPacket samples in each packet
	 * @param slots number of slots in the ring
	 */
	public static void write(String fileName, int key, String name, double startTime,
							int sampleRate, int seconds, int samplesPerPacket, int slots)
		throws IOException
	{
		int type = ChannelKey.getTypeOf(key);
		int packetType = (type == 2) ? 2 : NmxPacket.DATA_PACKET;
		int packetSize = PACKET_HEADER_LENGTH + 4 * samplesPerPacket;
		int packets = (int)(((long)seconds * sampleRate) / samplesPerPacket);

		byte[] ring = new byte[slots * packetSize];
		for (int pkt = 0; pkt < packets; pkt++)
		{
			long firstSample = (long)pkt * samplesPerPacket;
			int offset = (pkt % slots) * packetSize;
			ring[offset] = (byte)packetType;
			BigEndian.writeInt(ring, offset + 1, key);
			BigEndian.writeInt(ring, offset + 5, pkt);
			BigEndian.writeDouble(ring, offset + 9, startTime + (double)firstSample / sampleRate);
			BigEndian.writeInt(ring, offset + 17, (packetType == NmxPacket.DATA_PACKET) ? sampleRate : 0);
			BigEndian.writeInt(ring, offset + 21,
								(packetType == NmxPacket.DATA_PACKET) ? samplesPerPacket : 4 * samplesPerPacket);
			for (int ix = 0; ix < samplesPerPacket; ix++)
				BigEndian.writeInt(ring, offset + PACKET_HEADER_LENGTH + 4 * ix,
						sampleValue(startTime + (double)(firstSample + ix) / sampleRate));
		}
		int newest = (packets == 0) ? -1 : (packets - 1) % slots;
		int oldest = (packets <= slots) ? 0 : (newest + 1) % slots;

		File file = new File(fileName);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		DataOutputStream dos = new DataOutputStream(
								new BufferedOutputStream(new FileOutputStream(file)));
		try
		{
			new DataTag(lookupFileTag(type), 0).writeTo(dos);
			makeHeader(name, sampleRate).writeTo(dos);
			new DataTag(Y5Header.TAG_RBF_DATA, 16 + ring.length).writeTo(dos);
			dos.writeInt(slots);
			dos.writeInt(packetSize);
			dos.writeInt(oldest);
			dos.writeInt(newest);
			dos.write(ring);
		}
		finally
		{
			dos.close();
		}
	}

	static int lookupFileTag(int type)
	{
		if (type == 6)
			return 45;
		else if (type == 2)
			return 44;
		else
			return 43;
	}

	static Y5Header makeHeader(String name, int sampleRate)
	{
		Y5Header header = new Y5Header();
		StnInfo info = header.getStnInfo();
		int dot = name.indexOf('.');
		info.setStationName((dot < 0) ? name : name.substring(0, dot));
		info.setChannelName((dot < 0) ? "" : name.substring(dot + 1));
		header.getStnParameters().setSampleRate(sampleRate);
		return header;
	}

	/**
	 * A key is an integer or instrumentId:dataType:channel.
	 */
	static int parseKey(String text)
	{
		StringTokenizer stkn = new StringTokenizer(text, ":");
		if (stkn.countTokens() == 3)
			return ChannelKey.makeKey(Integer.parseInt(stkn.nextToken()),
									Integer.parseInt(stkn.nextToken()),
									Integer.parseInt(stkn.nextToken()));
		return Integer.parseInt(text);
	}

	/**
	 * A start time is seconds since 1970 or yyyy-MM-dd-HH:mm:ss (UTC).
	 */
	static double parseTime(String text)
	{
		if (text.indexOf(':') >= 0)
			return NmxDateFormat.parseDate(text).getTime() / 1000.0;
		return Double.parseDouble(text);
	}

	public static void main(String[] args)
		throws IOException
	{
		if (args.length != 8)
		{
			System.out.println("usage: RingBufferWriter file key name startTime sampleRate"
								+ " seconds samplesPerPacket slots");
			System.out.println("  key: integer or instrumentId:dataType:channel (type 2 = SOH)");
			System.out.println("  startTime: seconds since 1970 or yyyy-MM-dd-HH:mm:ss (UTC)");
			System.exit(1);
		}
		write(args[0], parseKey(args[1]), args[2], parseTime(args[3]),
			Integer.parseInt(args[4]), Integer.parseInt(args[5]),
			Integer.parseInt(args[6]), Integer.parseInt(args[7]));
		System.out.println("wrote " + args[0]);
	}
}
