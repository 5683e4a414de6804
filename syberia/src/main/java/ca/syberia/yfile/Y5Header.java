package ca.syberia.yfile;

import ca.syberia.util.LittleEndianDataInput;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;

/**
 * YFile v5 header class. This class represents all of the records
 * normally found in a YFile header.
 *
 * <p>To read an existing header from an input stream:
 *
 * <p><code><pre>
 *  DataInputStream inputStream = new DataInputStream(fileInputStream);
 *  Y5Header yhdr = new Y5Header();
 *  yhdr.readHeader(inputStream);
 *  inputStream.close();
 * </pre></code>
 *
 * <p>To write a header to an output stream:
 *
 * <p><code><pre>
 *  DataOutputStream outputStream = new DataOutputStream(fileOutputStream);
 *  Y5Header yhdr = new Y5Header();
 *
 *  // ...then set/modify the header fields using accessor functions...
 *
 *  yhdr.writeTo(outputStream);
 *  outputStream.close();
 * </pre></code>
 */

public class Y5Header
{
	/**
	 * Length of the update flags subsection in bytes.
	 */
	public static final int FLAG_LENGTH = 16;

	public static final int TAG_Y_FILE = 0x0000;
	public static final int TAG_X_FILE = 0x0016;
	public static final int TAG_RBF_DATA = 0x0021;

	private byte[] updateFlags;

	private StnInfo             stnInfo;
	private StnLocation         stnLocation;
	private StnParameters       stnParameters;
	private StnResponse         stnResponse;
	private SeriesDatabase      dbaSeries;
	private StnDatabase         dbaStation;
	private SeriesInfo          seriesInfo;

	//----------------------------------------------------------------------
	// constructors

	/**
	 * Creates an uninitialized YFile header with no data.
	 */
	public Y5Header()
	{
		updateFlags = new byte[ Y5Header.FLAG_LENGTH ];

		stnInfo       = new StnInfo();
		stnLocation   = new StnLocation();
		stnParameters = new StnParameters();
		stnResponse   = new StnResponse();
		dbaSeries     = new SeriesDatabase();
		dbaStation    = new StnDatabase();
		seriesInfo    = new SeriesInfo();
	}

	//----------------------------------------------------------------------
	// public methods

	/**
	 * Read a YFile header from a data input stream.
	 * A Taggable object may be specified. If the source
	 * contains a data record that matches the Taggable's tag number, the
	 * DataInput will be positioned at the start of the data. It
	 * is the Taggable object's responsibility to read the data from the stream.
	 *
	 * When the method completes, the DataInputStream will be positioned
	 * immediately after the header section (usually at the start of the data).
	 * Calling readHeader() with the same DataInputStream for subsequent calls
	 * will allow reading of subsequent headers without closing the input stream.
	 */
	public void readHeader(DataInput source, Taggable dataRec)
		throws IOException
	{
		// An EOFException while a tag is read ends reading silently; one in the middle of a
		// record's contents is passed on, so a truncated record is not taken as complete.
		boolean inRecord = false;
		try
		{
			// Reads records until a Y-file, X-file or RBF tag appears, or the input ends. Sections
			// can appear in any order, because each record is dispatched by its tag.
			while (true)
			{
				DataTag      tag   = new DataTag(source);
				int          type  = tag.getType();
				inRecord = true;
				DataInput input = source;

				// Byte order is set per record by its tag. The tag itself is always read from the
				// raw source.
				if(tag.isForwardByteOrder() == false)
				{
					input = new LittleEndianDataInput(source);
				}

				if (type == TAG_Y_FILE)
				{
					// Stops with the stream just past this tag, at the start of its contents.
					break; // should only occur once
				}

				if (type == TAG_X_FILE )
				{
					break; // should only occur once
				}

				if (type == TAG_RBF_DATA )
				{
					break;
				}

				// This test comes before the section types, so a dataRec whose tag number matches
				// a section tag takes that record instead. The length is the one declared in the
				// tag.
				if ((dataRec != null) && (type == dataRec.getTagNumber()))
				{
					dataRec.readFrom(input, tag.getNext());
				}
				else if (type == StnInfo.TAG_NUMBER)
				{
					stnInfo.readFrom(input);
				}
				else if (type == StnLocation.TAG_NUMBER)
				{
					stnLocation.readFrom(input);
				}
				else if (type == StnParameters.TAG_NUMBER)
				{
					stnParameters.readFrom(input);
				}
				else if (type == StnResponse.TAG_NUMBER)
				{
					stnResponse.readFrom(input);
				}
				else if (type == StnDatabase.TAG_NUMBER)
				{
					dbaStation.readFrom(input);
				}
				else if (type == SeriesDatabase.TAG_NUMBER)
				{
					dbaSeries.readFrom(input);
				}
				else if (type == SeriesInfo.TAG_NUMBER)
				{
					seriesInfo.readFrom(input);
				}
				else
				{
					// unknown tag type: skip its contents
					input.skipBytes(tag.getNext());
				}
				inRecord = false;
			}
		}
		catch (EOFException e)
		{
			// If we get an EOF exception between records, just assume it was
			// the normal termination of the loop.
			if (inRecord)
				throw e;
		}
	}

	//----------------------------------------------------------------------

	/**
	 * Read a YFile header from a data input stream.
	 *
	 * Calling readHeader() with the same DataInputStream for subsequent calls
	 * will allow reading of subsequent headers without closing the input stream.
	 */
	public void readHeader(DataInput source)
		throws IOException
	{
		// With no data record, tag-7 data met before the terminator is skipped as unknown.
		readHeader(source, null);
	}

	//----------------------------------------------------------------------

	/**
	 * Write the YFile header to the specified output stream.
	 * Note that the records are written in a specific order.
	 */
	public void writeTo(DataOutput output)
		throws IOException
	{
		// Sections are written in this order, which differs from the display and length order. Any
		// section added here must also be counted in getDataLength.
		DataTag.writeRecord(output, stnInfo);
		DataTag.writeRecord(output, stnLocation);
		DataTag.writeRecord(output, stnParameters);
		DataTag.writeRecord(output, dbaStation);
		DataTag.writeRecord(output, dbaSeries);
		DataTag.writeRecord(output, seriesInfo);
		DataTag.writeRecord(output, stnResponse);
	}

	//----------------------------------------------------------------------

	/**
	 * Display the formatted contents of the file to the specified output stream.
	 */
	public void display(PrintStream out)
	{
		out.println("Y5Header info:");
		stnInfo.display(out);
		stnLocation.display(out);
		stnParameters.display(out);
		stnResponse.display(out);
		dbaSeries.display(out);
		dbaStation.display(out);
		seriesInfo.display(out);
	}

	//----------------------------------------------------------------------

	/**
	 * Returns the entire header portion of the file as an array of bytes.
	 */
	public byte[] toByteArray()
	{
		// Any failure is printed and an empty array is returned, so callers see zero length rather
		// than an exception.
		try    // sholdn't fail!
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			writeTo(dos);
			dos.flush();
			return baos.toByteArray();
		}
		catch(Exception any)
		{
			any.printStackTrace();
			return new byte[0];
		}
	}

	//----------------------------------------------------------------------

	public int getDataLength()
	{
		// Y5File uses this to build the outer tag length, so it must stay in step with the records
		// that writeTo emits.
		return stnInfo.getDataLength() +
		       stnLocation.getDataLength() +
		       stnParameters.getDataLength() +
		       stnResponse.getDataLength() +
		       dbaSeries.getDataLength() +
		       dbaStation.getDataLength() +
		       seriesInfo.getDataLength() +
		       112;    // overhead
	}

	//----------------------------------------------------------------------
	// accessors

	public StnInfo getStnInfo()
	{
		return stnInfo;
	}

	public StnLocation getStnLocation()
	{
		return stnLocation;
	}

	public StnParameters getStnParameters()
	{
		return stnParameters;
	}

	public StnResponse getStnResponse()
	{
		return stnResponse;
	}

	public SeriesDatabase getSeriesDatabase()
	{
		return dbaSeries;
	}

	public StnDatabase getStnDatabase()
	{
		return dbaStation;
	}

	public SeriesInfo getSeriesInfo()
	{
		return seriesInfo;
	}

}
