/*
 * Writes small ring buffer files with RingBufferWriter and reads them back through RbfWrapper to
 * check the time span they report and which packets a time window returns, across the wrap and
 * outside the data too. It then checks that SimpleStationDatabase reads a network tag and its
 * channels, and that it refuses malformed channel lines and a missing file.
 */
import static org.junit.Assert.*;

import ca.syberia.acq.RbfWrapper;
import ca.syberia.naqs.stndb.SimpleStationDatabase;
import ca.syberia.packet.ChannelKey;
import ca.syberia.util.BigEndian;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RingBufferAndStationRulesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final double T = 1129140000.0;

	/** The sequence numbers of the packets of a window, then the slot of the last one. */
	static String window(RbfWrapper rbf, double start, double end)
	{
		// Each packet's sequence number is read at byte 5, with ? marking a packet whose length is
		// not 65; the slot of the last packet extracted follows the @.
		StringBuffer seqs = new StringBuffer();
		for (byte[] pkt = rbf.extractFirstPacket(start, end); pkt != null;
			pkt = rbf.extractNextPacket(start, end))
			seqs.append(BigEndian.readInt(pkt, 5)).append(pkt.length == 65 ? " " : "? ");
		return seqs.append("@").append(rbf.getLastExtracted()).toString();
	}

	@Test
	public void ringBufferWindowsFollowPacketTimesAcrossTheWrap() throws Exception
	{
		// 15 one-second packets in 10 slots: packets 5 to 14 remain, 5 in slot 5, 10 in slot 0.
		String file = new File(tmp.getRoot(), "ring.rbf").getPath();
		RingBufferWriter.write(file, ChannelKey.makeKey(7, 1, 0), "STA.BHZ", T, 10, 15, 10, 10);
		RbfWrapper rbf = new RbfWrapper();
		// openRingBuffer returns 0 on success, and -1 when the file is missing or when it is
		// opened with 44 instead of 43.
		assertEquals(0, rbf.openRingBuffer(file, 43));
		assertEquals(T + 5, rbf.getStartTime(), 1e-6);
		assertEquals(T + 15, rbf.getEndTime(), 1e-6);

		// Packet 9 runs from 9 to 10 seconds and packet 12 from 12 to 13, so both touch the
		// window; packet 12 sits in slot 2 after the wrap.
		assertEquals("9 10 11 12 @2", window(rbf, T + 9.5, T + 12));
		// A packet ending at the start of the window and one starting at its end both count.
		assertEquals("7 8 @8", window(rbf, T + 8, T + 8));
		// Windows wholly before or wholly after the data return nothing and leave the
		// last-extracted slot at 8 from the previous call.
		assertEquals("@8", window(rbf, T, T + 4.5));
		assertEquals("@8", window(rbf, T + 20, T + 30));
		// A window over all the data returns the packets in time order, from slot 5 round to
		// packet 14 in slot 4.
		assertEquals("5 6 7 8 9 10 11 12 13 14 @4", window(rbf, 0, T + 100));
		rbf.closeRingBuffer();

		assertEquals(-1, rbf.openRingBuffer(file, 44));
		assertEquals(-1, rbf.openRingBuffer(file + ".missing", 43));
		// With no packets written, the start time is 0 and no packet is found.
		RingBufferWriter.write(file, ChannelKey.makeKey(7, 1, 0), "STA.BHZ", T, 10, 0, 10, 10);
		assertEquals(0, rbf.openRingBuffer(file, 43));
		assertEquals(0.0, rbf.getStartTime(), 0.0);
		assertNull(rbf.extractFirstPacket(0, T + 100));
		rbf.closeRingBuffer();
	}

	String station(String channels) throws IOException
	{
		File file = tmp.newFile();
		FileWriter out = new FileWriter(file);
		out.write("[Network]\nName = XX\n" + channels);
		out.close();
		return file.getPath();
	}

	@Test
	public void stationDatabaseReadsChannelsAndRejectsBadLines() throws Exception
	{
		SimpleStationDatabase db = new SimpleStationDatabase(station(
			"[Channels]\n; comment\nt270.bte = 1001 1 0 rbf/a.rbf none\nT270.SOH = 1001 2 0 b c\n"));
		assertEquals("XX", db.getNetworkTag());
		assertEquals(2, db.getChannels().size());
		assertEquals(ChannelKey.makeKey(1001, 1, 0), db.getChannelList().getKeyOf("T270.BTE"));

		// These are refused in turn: no Channels section, too few fields, a field that is not a
		// number, a number that is too large, and a name with parts that are too long.
		String[] bad = {"", "[Channels]\nA.B = 1 1 0 a\n", "[Channels]\nA.B = 1 x 0 a b\n",
			"[Channels]\nA.B = 70000 1 0 a b\n", "[Channels]\nABCDEF.GHIJK = 1 1 0 a b\n"};
		for (int ix = 0; ix < bad.length; ix++)
		{
			try
			{
				new SimpleStationDatabase(station(bad[ix]));
				fail("accepted " + bad[ix]);
			}
			catch (IOException expected) {}
		}
		try
		{
			// A missing file raises FileNotFoundException itself, not just any IOException.
			new SimpleStationDatabase(new File(tmp.getRoot(), "none.stn").getPath());
			fail("no file");
		}
		catch (FileNotFoundException expected) {}
	}
}
