/*
 * Tests that CalibrationResponseReceiver, reading UDP datagrams on a port, hands only a whole
 * wrapped packet of type 195 to its PacketHandler, as a CalibrationResponse. Other packets are
 * logged as invalid with their type and length. A PrintLog installed for the test collects the log
 * lines, and the finally block stops the receiver and removes the log again.
 */
package ca.syberia.net;

import static org.junit.Assert.*;

import ca.syberia.packet.CalibrationResponse;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.Packable;
import ca.syberia.packet.PacketHandler;
import ca.syberia.packet.RawPacket;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CalibrationResponseReceiverTest
{
	@Test
	public void handsOnCalibrationResponsesAndReportsOtherPackets() throws Exception
	{
		final StringBuffer logged = new StringBuffer();
		Log.installLog(new PrintLog() {
			protected void report(String line) { logged.append(line).append('\n'); }
		});
		final LinkedBlockingQueue got = new LinkedBlockingQueue();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		DatagramSocket tx = new DatagramSocket(0, loopback);
		// A socket bound to port 0 and closed at once yields a free port for the receiver.
		DatagramSocket probe = new DatagramSocket(0, loopback);
		int port = probe.getLocalPort();
		probe.close();
		CalibrationResponseReceiver rx = new CalibrationResponseReceiver(port, null,
			new PacketHandler() {
				public void put(Packable packet) { got.add(packet); }
			});
		rx.start();
		try {
			InternetPacketWrapper pw = new InternetPacketWrapper();
			byte[] data = {1, 2, 3, 4, 5};
			byte[] other = pw.makeWrappedPacket(new RawPacket(5, 5, data));
			byte[] cut = pw.makeWrappedPacket(new RawPacket(195, 5, data));
			byte[] cal = pw.makeWrappedPacket(new RawPacket(195, 5, data));
			tx.send(new DatagramPacket(other, other.length, loopback, port));
			// The last byte is left off, so this datagram is one byte short of the length its
			// header declares.
			tx.send(new DatagramPacket(cut, cut.length - 1, loopback, port));
			tx.send(new DatagramPacket(cal, cal.length, loopback, port));

			Packable packet = (Packable) got.poll(5, TimeUnit.SECONDS);
			assertTrue(packet instanceof CalibrationResponse);
			assertEquals(195, packet.getDataType());
			byte[] back = new byte[packet.getDataLength()];
			packet.writeTo(back, 0);
			assertArrayEquals(data, back);
			// 17 is the 12-byte wrapper header plus the 5 data bytes, and the cut datagram gives
			// 16.
			assertTrue(logged.toString(), logged.indexOf("invalid packet: type=5, len=17") >= 0);
			assertTrue(logged.toString(), logged.indexOf("invalid packet: type=195, len=16") >= 0);
			// The poll above took the only packet handed on.
			assertTrue(got.isEmpty());
		}
		finally {
			rx.stop();
			rx.join();
			tx.close();
			Log.installLog(null);
		}
	}
}
