/*
 * Tests that DefaultMessageDecoder keeps an unknown message code together with its raw bytes. It
 * also tests that InternetPacketWrapper rejects a datagram too short for its header or with a
 * changed first byte.
 */
package ca.syberia.packet;

import static org.junit.Assert.*;

import ca.syberia.msg.DefaultMessageDecoder;
import ca.syberia.util.BigEndian;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class PacketRulesTest
{
	@Test
	public void unknownCodesKeepTheirBytes() throws IOException
	{
		DefaultMessageDecoder decoder = new DefaultMessageDecoder();
		byte[] raw = {1, 2, 3};
		Packable unknown = decoder.decodeMessage(999, 3, raw);
		assertEquals(999, unknown.getDataType());
		byte[] out = new byte[3];
		unknown.writeTo(out, 0);
		assertArrayEquals(raw, out);
		// An empty message of unknown type may come with null data.
		assertEquals(0, decoder.decodeMessage(998, 0, null).getDataLength());
	}

	@Test
	public void datagramFraming()
	{
		InternetPacketWrapper pw = new InternetPacketWrapper();
		byte[] datagram = new byte[18];
		BigEndian.writeInt(datagram, 0, 0x7abcde0f);
		BigEndian.writeInt(datagram, 4, 195);
		BigEndian.writeInt(datagram, 8, 6);
		// The ints at 0, 4 and 8 fill a 12-byte header, and the 6 data bytes bring the datagram to
		// 18. Cut to 11 bytes, the header is incomplete.
		assertFalse(pw.isValidPacket(Arrays.copyOf(datagram, 11), 11));
		// Changing only the first byte makes even the full 18-byte datagram invalid.
		datagram[0] = 0;
		assertFalse(pw.isValidPacket(datagram, 18));
	}
}
