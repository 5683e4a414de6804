/*
 * Tests small helpers: a ByteArray window onto a shared array, DataBuffer filling from a stream,
 * NmxTimeFormat for millisecond durations, and the four-character IDs of Header.
 */
package ca.syberia.util;

import static org.junit.Assert.*;

import ca.syberia.io.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class SmallUtilitiesTest
{
	@Test
	public void byteArrayDataBufferTimeFormatAndHeaderKeepWorking() throws Exception
	{
		byte[] bytes = new byte[20];
		for (int ix = 0; ix < bytes.length; ix++)
			bytes[ix] = (byte) ix;
		ByteArray view = new ByteArray(bytes, 10, 5);
		// The view covers bytes 10-14 of the array, so its index 4 is byte 14 and index 5 lies
		// past its end.
		assertEquals(14, view.get(4));
		try {
			view.get(5);
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {}
		// get(1, 3) copies view indices 1 and 2; the end index is excluded.
		assertArrayEquals(new byte[] {11, 12}, view.get(1, 3));
		ByteArray inner = new ByteArray(view, 2, 3);
		// inner starts at index 2 of view and shares its array, so the write shows through view.
		inner.set((byte) 99, 0);
		assertEquals(99, view.get(2));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		inner.write(out);
		assertArrayEquals(new byte[] {99, 13, 14}, out.toByteArray());

		byte[] data = new byte[2500];
		Arrays.fill(data, (byte) 7);
		// A length of 0 reads the stream to its end, here all 2500 bytes.
		DataBuffer all = new DataBuffer(new ByteArrayInputStream(data), 0);
		assertEquals(2500, all.getLength());
		DataBuffer exact = new DataBuffer(new ByteArrayInputStream(data), 100);
		assertEquals(100, exact.getBuffer().length);
		try {
			// Asking for 11 bytes from a 10-byte stream fails instead of returning short data.
			new DataBuffer(new ByteArrayInputStream(data, 0, 10), 11);
			fail();
		} catch (IOException expected) {}

		NmxTimeFormat time = new NmxTimeFormat();
		// 90061234 ms is one day (86400000) plus 3661234, that is 1 h, 1 min and 1.234 s. With no
		// whole days, the day part is left out.
		assertEquals("1d 01:01:01.234", time.format(90061234L));
		assertEquals("00:00:05.000", time.format(5000L));

		ByteArrayOutputStream ids = new ByteArrayOutputStream();
		DataOutputStream idOut = new DataOutputStream(ids);
		Header.writeID(idOut, "RBF1");
		Header.writeID(idOut, "IDX2");
		Header.writeID(idOut, "ABCD");
		DataInputStream idIn = new DataInputStream(new ByteArrayInputStream(ids.toByteArray()));
		assertTrue(Header.verifyID(idIn, "RBF1"));
		assertEquals(1, Header.whichID(idIn, new String[] {"RBF1", "IDX2"}));
		// ABCD matches neither listed ID but is still consumed, which leaves the stream empty.
		assertEquals(-1, Header.whichID(idIn, new String[] {"RBF1", "IDX2"}));
		assertEquals(0, idIn.available());
	}
}
