/*
 * Holds one series of integer samples and implements Taggable. Y5Header.readHeader passes the
 * record, with its byte length, to readFrom when a tag matches getTagNumber. Y5File passes it to
 * DataTag.writeRecord and reads getNumSamples, getDcOffset, getMinSample and getMaxSample to fill
 * in SeriesInfo. Null input to any setter leaves an empty array, so later methods can use data
 * without a null check.
 */
package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * YFile data record class.
 */

public class YData implements Taggable
{
	static final int TAG_NUMBER = 0x0007;

	private int[] data;

	//----------------------------------------------------------------------
	// constructors

	public YData()
	{
		data = new int[0];
	}

	//----------------------------------------------------------------------

	public YData(int[] vals)
	{
		setData(vals);
	}

	//----------------------------------------------------------------------

	public YData(double[] vals)
	{
		setData(vals);
	}

	//----------------------------------------------------------------------
	// publics

	public void setData(int[] vals)
	{
		// The caller's array is kept as is, not copied, so later changes the caller makes to it
		// show up here.
		if (vals != null)
			data = vals;
		else
			data = new int[0];
	}

	//----------------------------------------------------------------------

	public void setData(double[] vals)
	{
		if (vals != null)
		{
			int numvals = vals.length;
			data = new int[numvals];
			// Math.round rounds half up, so 2.5 becomes 3 and -2.5 becomes -2.
			for (int ix=0; ix < numvals; ix++)
				data[ix] = (int)Math.round(vals[ix]);
		}
		else
		{
			data = new int[0];
		}
	}

	//----------------------------------------------------------------------

	public int[] getData()
	{
		// A copy is returned so callers cannot change the stored samples.
		return data.clone();
	}

	//----------------------------------------------------------------------

	public int getNumSamples()
	{
		return data.length;
	}

	//----------------------------------------------------------------------
	// Taggable interface implementation

	public int getDataLength()
	{
		// Four bytes per sample, matching one writeInt each in writeTo; 100 samples give 400,
		// which Y5File.writeTo adds to the tag length.
		return 4 * data.length;
	}

	//----------------------------------------------------------------------

	public int getTagNumber()
	{
		return TAG_NUMBER;
	}

	//----------------------------------------------------------------------
	/** @todo check that it is ok to modify the length of data[]. */
	public void readFrom(DataInput input, int length)
		throws IOException
	{
		// The length is in bytes; leftover bytes are not read, so 10 gives 2 values.
		int numvals = (length / 4);

		if (numvals < 0)
			numvals = 0;

		// grow the buffer as values arrive rather than trusting the
		// declared length for the initial allocation
		int[] vals = new int[Math.min(numvals, 4096)];

		for (int ix=0; ix < numvals; ix++)
		{
			// The array doubles, capped at numvals: for 10000 values it grows 4096, 8192, then
			// 10000.
			if (ix == vals.length)
				vals = Arrays.copyOf(vals, (int)Math.min((long)numvals, 2L * vals.length));
			vals[ix] = input.readInt();
		}

		// Assigned only after every value is read, so an EOF midway leaves data unchanged.
		data = vals;
	}

	//----------------------------------------------------------------------

	public void writeTo(DataOutput output)
		throws IOException
	{
		if (data != null)
		{
			for (int ix=0; ix < data.length; ix++)
				output.writeInt(data[ix]);
		}
	}

	//----------------------------------------------------------------------

	public int getMinSample()
	{
		// An empty series reports 0 for both min and max rather than an extreme value.
		int minVal = 0;
		int length = data.length;

		if (length > 0)
		{
			minVal = data[0];

			for (int ix=1; ix<length; ix++)
			{
				if (minVal > data[ix])
					minVal = data[ix];
			}
		}

		return minVal;
	}

	//----------------------------------------------------------------------

	public int getMaxSample()
	{
		int maxVal = 0;
		int length = data.length;

		if (length > 0)
		{
			maxVal = data[0];

			for (int ix=1; ix<length; ix++)
			{
				if (maxVal < data[ix])
					maxVal = data[ix];
			}
		}

		return maxVal;
	}

	//----------------------------------------------------------------------

	public double getDcOffset()
	{
		int length = data.length;
		// Summing into a double keeps large totals from overflowing int; an empty series gives
		// 0.0.
		double sum = 0.0;

		for (int ix=0; ix < length; ix++)
			sum += data[ix];

		if (length > 0)
			sum /= length;

		return sum;
	}

	//----------------------------------------------------------------------

	public void display(PrintStream out)
	{
		out.println ("YData:  " + data.length + " values");

		if (data.length > 0)
		{
			int min = data[0];
			int max = data[0];

			for (int ix=0; ix<data.length; ix++)
			{
				if (min > data[ix])
					min = data[ix];
				if (max < data[ix])
					max = data[ix];
			}

			out.println("  min = " + min);
			out.println("  max = " + max);
		}
	}
}
