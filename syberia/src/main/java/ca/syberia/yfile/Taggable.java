package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Interface that tagged YFILE records must support so that they can be
 * read from and write to the file.
 * 
 */
public interface Taggable {

	/**
	 * Return the tag number associated with this record.
	 */
	public int getTagNumber();

	/**
	 * Return the number of bytes in the data section of this record.
	 */
	public int getDataLength();

	/**
	 * Read the data section of the record.
	 * @param length Number of data bytes to read
	 */
	public void readFrom(DataInput input, int length) throws IOException;

	/**
	 * Write the data section of the record.
	 */
	public void writeTo(DataOutput output) throws IOException;

}
