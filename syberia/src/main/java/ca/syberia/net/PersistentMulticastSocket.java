package ca.syberia.net;

import ca.syberia.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A multicast socket bound to a port that keeps its group memberships: once rejoinMillis have
 * passed since the last join, the next receive leaves and joins again every group joined, so a
 * membership dropped by an interface restart or a switch is restored.
 */
public class PersistentMulticastSocket extends MulticastSocket
{
	private int rejoinMillis;
	private long lastJoin;
	private LinkedList groups = new LinkedList();

	public PersistentMulticastSocket(int port, int rejoinMillis)
		throws IOException
	{
		super(port);
		this.rejoinMillis = rejoinMillis;
	}

	public synchronized void joinGroup(InetAddress group)
		throws IOException
	{
		super.joinGroup(group);
		if (! groups.contains(group))
			groups.add(group);
		lastJoin = System.currentTimeMillis();
	}

	public void receive(DatagramPacket packet)
		throws IOException
	{
		rejoinIfDue();
		super.receive(packet);
	}

	/**
	 * A group that cannot be joined again stays listed, so the next pass tries it again.
	 */
	private synchronized void rejoinIfDue()
	{
		long now = System.currentTimeMillis();
		if (groups.isEmpty() || now - lastJoin < rejoinMillis)
			return;
		lastJoin = now;
		Iterator iter = groups.iterator();
		while (iter.hasNext())
		{
			InetAddress group = (InetAddress) iter.next();
			try
			{
				super.leaveGroup(group);
			}
			catch (IOException e) {}
			try
			{
				super.joinGroup(group);
			}
			catch (IOException e)
			{
				Log.report(this, 1, Log.WARNING, "Cannot rejoin multicast group "+
					group.getHostAddress()+": "+e.getMessage());
			}
		}
	}
}
