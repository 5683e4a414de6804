package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * An NMX data packet: count 32-bit samples taken at the sample rate from the start time.
 */
public class DataPacket extends NmxPacket
{
	/**
	 * Reads the data packet that starts at offset.
	 * @exception InvalidInputException if length is less than the whole packet.
	 */
	public DataPacket(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		readFrom(buffer, offset, length);
	}

	/** Gets the sample rate in samples per second. */
	public int getSampleRate()
	{
		return sampleRate;
	}

	/** Gets the time of the first sample in seconds since 1970. */
	public double getStartTime()
	{
		return startTime;
	}

	/** Gets the time just after the last sample: start + count / rate. */
	public double getEndTime()
	{
		return startTime + ((double) count / (double) sampleRate);
	}

	public int getNumSamples()
	{
		return count;
	}

	/** Gets a new array of the samples. */
	public int[] getSamples()
	{
		int samples[] = new int[count];
		for (int i = 0; i < count; i++)
			samples[i] = BigEndian.readInt(packet, HEADER_LEN + 4 * i);
		return samples;
	}
}
