/*
 * Checks the Y5 record format three ways: a header and samples written out and read back
 * unchanged, a hand-built file whose records after the first are little-endian, and the rules for
 * skipping, finding and rejecting records. The hand-built buffers are laid out with the tag
 * helper, and each record's payload length goes in the tag's next field.
 */
package ca.syberia.yfile;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class Y5FileTest
{
	private static DataInputStream in(byte[] b)
	{
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	private static byte[] bytes(Y5File yfile) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		yfile.writeTo(new DataOutputStream(out));
		return out.toByteArray();
	}

	/** A 16-byte tag in the buffer's byte order, with nextSame and spare 0. */
	private static void tag(ByteBuffer b, int type, int next)
	{
		// The first byte marks the byte order, 'M' for big-endian and 'I' for little-endian,
		// followed by the 0x1f byte and the big or little order fields.
		b.put((byte) (b.order() == ByteOrder.BIG_ENDIAN ? 'M' : 'I')).put((byte) 0x1f);
		b.putShort((short) type).putInt(next).putInt(0).putInt(0);
	}

	@Test
	public void writtenFileReadsBackTheSame() throws IOException
	{
		Y5Header header = new Y5Header();
		header.getStnInfo().setStationName("T270");
		header.getStnInfo().setChannelName("BTE");
		header.getStnInfo().setNetworkID("XX");
		header.getStnLocation().setLatitude(49.25);
		header.getStnResponse().setResponseFile("response/T270.BTE.rsp");
		header.getStnDatabase().setRecordID("stn-7");
		int[] samples = new int[5000];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (i % 2 == 0) ? 4 : -6;
		// Even samples are 4 and odd samples -6, except sample 1 at -70000. That gives min -70000
		// and max 4, and a mean of (10000 - 14994 - 70000) / 5000 = -14.9988, which is stored as
		// -15.
		samples[1] = -70000;
		byte[] b = bytes(new Y5File(header, samples, 1.5e9, 50.0));
		DataTag outer = new DataTag(in(b));
		// The outer tag's length covers the whole file after itself.
		assertEquals(b.length - DataTag.LENGTH, outer.getNextSame());

		Y5File back = new Y5File(in(b));
		Y5Header h = back.getHeader();
		assertEquals("T270", h.getStnInfo().getStationName());
		assertEquals("BTE", h.getStnInfo().getChannelName());
		assertEquals("XX", h.getStnInfo().getNetworkID());
		assertEquals(49.25, h.getStnLocation().getLatitude(), 0);
		assertEquals(50.0, h.getStnParameters().getSampleRate(), 0);
		assertEquals("response/T270.BTE.rsp", h.getStnResponse().getResponseFile());
		assertEquals("stn-7", h.getStnDatabase().getRecordID());
		SeriesInfo info = h.getSeriesInfo();
		assertEquals(1.5e9, info.getStartTime(), 0);
		// The last of 5000 samples at 50 Hz lies 4999 / 50 = 99.98 s after the start.
		assertEquals(1.5e9 + 4999 / 50.0, info.getEndTime(), 1e-6);
		assertEquals(5000, info.getNumSamples());
		assertEquals(-70000, info.getMinAmplitude());
		assertEquals(4, info.getMaxAmplitude());
		assertEquals(-15, info.getDcOffset());
		assertEquals("YFILE", info.getFormat());
		assertArrayEquals(samples, back.getData().getData());
	}

	@Test
	public void leastSignificantFirstRecordsReadBack() throws IOException
	{
		// Three 16-byte tags, one series-info payload and three 4-byte samples.
		ByteBuffer b = ByteBuffer.allocate(3 * DataTag.LENGTH + SeriesInfo.DATA_LENGTH + 12);
		tag(b, Y5File.TAG_NUMBER, 0);
		// Only the outer Y5 tag is big-endian; each later tag and its payload use little-endian
		// order, and reading follows each tag's marker.
		b.order(ByteOrder.LITTLE_ENDIAN);
		tag(b, SeriesInfo.TAG_NUMBER, SeriesInfo.DATA_LENGTH);
		b.position(b.position() + SeriesInfo.FLAG_LENGTH);
		// The fields after the skipped flags are start, end, sample count, an unchecked -1, max
		// and min. The assertions below match them in that order.
		b.putDouble(1234.5).putDouble(1236.5).putInt(3).putInt(-1).putInt(70000).putInt(-2);
		// Both strings are padded with zeros to 8 bytes.
		b.put("YFILE\0\0\0".getBytes()).put("5.0\0\0\0\0\0".getBytes());
		tag(b, YData.TAG_NUMBER, 12);
		b.putInt(1).putInt(-2).putInt(70000);

		Y5File yfile = new Y5File(in(b.array()));
		SeriesInfo info = yfile.getHeader().getSeriesInfo();
		assertEquals(1234.5, info.getStartTime(), 0);
		assertEquals(1236.5, info.getEndTime(), 0);
		assertEquals(3, info.getNumSamples());
		assertEquals(70000, info.getMaxAmplitude());
		assertEquals(-2, info.getMinAmplitude());
		assertArrayEquals(new int[] { 1, -2, 70000 }, yfile.getData().getData());
		byte[] lsbTag = Arrays.copyOfRange(b.array(), DataTag.LENGTH, 2 * DataTag.LENGTH);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DataTag(in(lsbTag)).writeTo(new DataOutputStream(out));
		assertArrayEquals("a tag is written back in the order it was read", lsbTag, out.toByteArray());
	}

	@Test
	public void recordScanRules() throws IOException
	{
		ByteBuffer b = ByteBuffer.allocate(4 * DataTag.LENGTH + 5 + 8);
		tag(b, Y5File.TAG_NUMBER, 0);
		// The unknown type 99 is stepped over by its stated length of 5, so the data record after
		// it is still read.
		tag(b, 99, 5);
		b.put(new byte[5]);
		tag(b, YData.TAG_NUMBER, 8);
		b.putInt(7).putInt(8);
		tag(b, Y5Header.TAG_RBF_DATA, 0);
		assertArrayEquals("unknown record skipped", new int[] { 7, 8 },
				new Y5File(in(b.array())).getData().getData());
		// getTag scans forward through the records to the first tag of the requested type.
		assertEquals(Y5Header.TAG_RBF_DATA, DataTag.getTag(in(b.array()), Y5Header.TAG_RBF_DATA).getType());

		byte[] wrong = b.array().clone();
		wrong[0] = 'X';
		byte[] magic = b.array().clone();
		magic[1] = 0;
		ByteBuffer notY = ByteBuffer.allocate(DataTag.LENGTH);
		tag(notY, Y5Header.TAG_X_FILE, 0);
		// A wrong byte-order marker, a zeroed magic byte, and a file whose first tag is not a Y5
		// tag must each raise an IOException that is not an end-of-file error.
		byte[][] bad = { wrong, magic, notY.array() };
		for (int i = 0; i < bad.length; i++) {
			try {
				new Y5File(in(bad[i]));
				fail("case " + i);
			} catch (IOException expected) {
				assertFalse(expected instanceof java.io.EOFException);
			}
		}
	}
}
