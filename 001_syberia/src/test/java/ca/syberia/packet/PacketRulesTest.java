package ca.syberia.packet;

import static org.junit.Assert.*;

import ca.syberia.msg.DefaultMessageDecoder;
import ca.syberia.msg.ErrorMessage;
import ca.syberia.util.BigEndian;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class PacketRulesTest
{
	private static byte[] header(int packetType, int key, int rate, int count, int length)
	{
		byte[] b = new byte[length];
		b[0] = (byte) packetType;
		BigEndian.writeInt(b, 1, key);
		BigEndian.writeDouble(b, 9, 500.5);
		BigEndian.writeInt(b, 17, rate);
		BigEndian.writeInt(b, 21, count);
		return b;
	}

	@Test
	public void packetTypeDecidesClassAndLength() throws IOException
	{
		DefaultMessageDecoder decoder = new DefaultMessageDecoder();
		// an SOH packet counts payload bytes; what follows it in a slot is not part of it
		byte[] soh = header(2, ChannelKey.makeKey(1001, 2, 0), 0, 5, 40);
		Packable p = decoder.decodeMessage(1, soh.length, soh);
		assertEquals(NmxPacket.class, p.getClass());
		assertEquals(30, p.getDataLength());
		byte[] copy = new byte[30];
		p.writeTo(copy, 0);
		assertArrayEquals(Arrays.copyOf(soh, 30), copy);
		// a packet in a ring buffer slot is copied from its offset
		byte[] slot = new byte[8 + 40];
		System.arraycopy(soh, 0, slot, 8, soh.length);
		assertEquals(30, new NmxPacket(slot, 8).getDataLength());

		// message type 4 carries decompressed samples
		byte[] decomp = header(9, 7, 8, 2, 33);
		BigEndian.writeInt(decomp, 29, -2);
		DataPacket dp = (DataPacket) decoder.decodeMessage(4, decomp.length, decomp);
		assertEquals(4, dp.getDataType());
		assertArrayEquals(new int[] {0, -2}, dp.getSamples());
		assertEquals(500.75, dp.getEndTime(), 1e-9);

		// codes known only to the base decoder keep their bytes; unknown codes too
		byte[] raw = {1, 2, 3};
		Packable err = decoder.decodeMessage(190, 3, raw);
		assertTrue(err instanceof ErrorMessage);
		Packable unknown = decoder.decodeMessage(999, 3, raw);
		assertEquals(999, unknown.getDataType());
		byte[] out = new byte[3];
		unknown.writeTo(out, 0);
		assertArrayEquals(raw, out);
		assertEquals(0, decoder.decodeMessage(998, 0, null).getDataLength());
	}

	@Test
	public void datagramFraming()
	{
		InternetPacketWrapper pw = new InternetPacketWrapper();
		byte[] datagram = new byte[64];
		BigEndian.writeInt(datagram, 0, 0x7abcde0f);
		BigEndian.writeInt(datagram, 4, 195);
		BigEndian.writeInt(datagram, 8, 6);
		datagram[12] = 42;
		datagram[17] = 43;
		assertTrue(pw.isValidPacket(datagram, 18));
		assertFalse(pw.isValidPacket(datagram, 17));
		assertFalse(pw.isValidPacket(datagram, 11));
		assertEquals(195, pw.getDataType(datagram));
		try {
			CalibrationResponse cr = new CalibrationResponse(datagram, pw.getDataOffset(),
				pw.getDataLength(datagram));
			byte[] framed = pw.makeWrappedPacket(cr);
			assertArrayEquals(Arrays.copyOf(datagram, 18), framed);
		} catch (IOException e) {
			fail(e.toString());
		}
		datagram[0] = 0;
		assertFalse(pw.isValidPacket(datagram, 18));
	}
}
