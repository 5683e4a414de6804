package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * YFile v5 file object class.
 * <p>
 * This is the primary class used to represent a complete YFile v5 file.
 *
 * <p><code><pre>
 *  // create the Y5File object
 *  Y5File yfile = new Y5File(yhdr, data);
 *
 *  // write the file
 *  DataOutputStream out = new DataOutputStream(outputstream);
 *  yfile.writeTo(out);
 *  out.close();
 *
 *  // read the file
 *  DataInputStream in = new DataInputStream(inputstream);
 *  Y5File y2 = new Y5File(in);
 *  in.close();
 * </pre></code>
 */

public class Y5File
{
	/**
	 * Data tag number for YFile files.
	 */
	public static final int TAG_NUMBER = 0x0;

	private Y5Header header;
	private YData data;

	//----------------------------------------------------------------------

	/**
	 * Creates an empty YFile v5 object. Enough information
	 * is set to create the standard overhead of a YFile, but
	 * there will be no station or series data.
	 */
	public Y5File()
	{
		// Starts with an empty header and zero samples, so readFrom has objects to fill in place.
		this(new Y5Header(), new YData());
	}

	//----------------------------------------------------------------------

	/**
	 * Creates a YFile v5 object from the given header and data.
	 */
	public Y5File(Y5Header yHeader, YData yData)
	{
		// Header and data are never null after construction; the other methods use them without
		// checks.
		if (yHeader == null)
			throw new NullPointerException("Y5File.header");
		if (yData == null)
			throw new NullPointerException("Y5File.data");

		header = yHeader;
		data = yData;
	}

	//----------------------------------------------------------------------

	/**
	 * Creates an initialized YFile v5, with data specified as integer values.
	 * It is assumed that the rest of the header information has been set
	 * by other means and that the caller accepts this information "as-is".
	 */
	public Y5File(Y5Header yHeader, int[] vals)
	{
		this(yHeader, new YData(vals));
	}


	//----------------------------------------------------------------------

	/**
	 * Creates an initialized YFile v5, with integer data and start time and
	 * sample rate parameters.
	 */
	public Y5File(Y5Header yHeader, int[] vals, double startTime, double sampleRate)
	{
		this(yHeader, new YData(vals));
		// Must run after the data is set, because it takes the sample count and amplitude
		// statistics from the data.
		updateHeader(startTime, sampleRate);
	}

	//----------------------------------------------------------------------

	/**
	 * Creates an initialized YFile v5, with double data (rounded to integers)
	 * and start time and sample rate parameters.
	 */
	public Y5File(Y5Header yHeader, double[] vals, double startTime, double sampleRate)
	{
		this(yHeader, new YData(vals));
		updateHeader(startTime, sampleRate);
	}

	//----------------------------------------------------------------------

	/**
	 * Creates a fully-populated YFile object by reading in from a raw
	 * data input source. Typically, a DataInputStream() will be the source.
	 * Upon successful completion, the file data will have been loaded.
	 */
	public Y5File(DataInput input)
		throws IOException
	{
		this();
		// Runs after this() so that readFrom has a non-null header and data to fill.
		readFrom(input);
	}

	//----------------------------------------------------------------------

	/**
	 * Reads in the YFile.
	 *
	 * Note that for YFiles, the actual header is not the standard
	 * DataTag header.  Instead the DataTag is immediately followed
	 * by the actual Y-File info.
	 */
	public void readFrom(DataInput source)
		throws IOException
	{
		// read DataTag header
		DataTag tag = new DataTag(source);
		// Only tag type 0 is accepted; any other type is rejected before header parsing starts.
		if (tag.getType() != TAG_NUMBER)
			throw new IOException("Not a Y-File");

		// Passing the data record lets a record with its tag number, met during the header scan,
		// be read straight into data.
		header.readHeader(source, data);
	}

	//----------------------------------------------------------------------

	/**
	 * Write the entire YFile to the specified output stream.
	 */
	public void writeTo(DataOutput output)
		throws IOException
	{
		// Example with 100 samples: header.getDataLength() + 16 + 400. This must match the bytes
		// the three writes below produce.
		int len = header.getDataLength() + 16 +
		          data.getDataLength();

		DataTag tag = new DataTag(TAG_NUMBER, 0, len);
		tag.writeTo(output);
		header.writeTo(output);
		DataTag.writeRecord(output, data);
	}

	//----------------------------------------------------------------------

	public void updateHeader(double startTime, double sampleRate)
	{
		// A zero or negative rate becomes 1.0, which keeps the end-time division finite.
		if (sampleRate <= 0.0)
			sampleRate = 1.0;

		header.getStnParameters().setSampleRate(sampleRate);

		SeriesInfo info = header.getSeriesInfo();
		info.setStartTime(startTime);

		int nSamples = data.getNumSamples();

		if (nSamples > 0)
		{
			// End time is the time of the last sample. For example, 100 samples at 50 Hz from 0.0
			// end at 99/50 = 1.98.
			double endTime = startTime + ((nSamples-1) / sampleRate);
			info.setEndTime(endTime);
		}
		else
		{
			// With no samples, the series ends where it starts.
			info.setEndTime(startTime);
		}

		info.setNumSamples( nSamples );
		// Mean rounded to the nearest int, with halves rounded up (2.5 gives 3).
		info.setDcOffset( (int)Math.round(data.getDcOffset()) );
		info.setMinAmplitude( data.getMinSample() );
		info.setMaxAmplitude( data.getMaxSample() );
		info.setFormat( "YFILE" );
		info.setFormatVersion( "5.0" );
	}

	//----------------------------------------------------------------------

	/**
	 * Display the VERY LONG formatted contents of the file to the
	 * specified output stream.
	 */
	public void display(PrintStream out)
	{
		header.display(out);
		data.display(out);
	}

	//----------------------------------------------------------------------

	public YData getData()
	{
		// Returns the live object, not a copy, so changes affect this file.
		return data;
	}

	//----------------------------------------------------------------------

	public Y5Header getHeader()
	{
		return header;
	}


}
