/*
 * Wraps a window, given by an offset and a length, of a byte array that is kept by reference. It
 * offers bounds-checked reads and writes relative to the window, streaming of the window, and a
 * clone that copies just the window into a new array. A ByteArray built from another one shares
 * that one's backing array, with its offset added to the parent's.
 */
package ca.syberia.util;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Use a byte[] array as an object without making an extra copy of the initial array.
 * 
 */
public class ByteArray {
    private byte[] m_array;
    private int m_length;
    private int m_offset;

    public ByteArray(byte[] array) {
        setArray(array);
    }

    public ByteArray(byte[] array, int offset, int length) {
        setArray(array, offset, length);
    }

    public ByteArray(ByteArray bigArray, int offset, int length) {
        setArray(bigArray.getArray(), bigArray.getOffset() + offset, length);
    }

    public byte[] getArray() {
        return m_array;
    }    
    
    public int getOffset() {
    	return m_offset;
    }
    
    /**
     * The index is relative to the window: with offset 2 and length 5, get(4) reads element 6, and
     * get(5) throws because 7 reaches offset plus length.
     */
    public byte get(int index) {
    	int myOffset = m_offset + index;
        if (myOffset >= m_array.length || myOffset >= m_offset + m_length)
            throw new ArrayIndexOutOfBoundsException(index);
    	return m_array[myOffset];
    }

    /**
     * Returns a fresh copy of the range [beginIndex, endIndex) relative to the window; endIndex
     * may equal the length.
     */
    public byte[] get(int beginIndex, int endIndex) {
    	int myBeginOffset = beginIndex + m_offset;
        if (myBeginOffset > m_offset + m_length || myBeginOffset > m_array.length)
            throw new ArrayIndexOutOfBoundsException(beginIndex);
    	
    	int myEndOffset = endIndex + m_offset;
        if (myEndOffset > m_offset + m_length || myEndOffset > m_array.length)
            throw new ArrayIndexOutOfBoundsException(endIndex);
        
        byte[] buffer = new byte[endIndex-beginIndex];
        System.arraycopy(m_array, myBeginOffset, buffer, 0, buffer.length);
        
    	return buffer;
    }

    public void set(byte b, int index) {
        if (index + m_offset >= m_offset + m_length || index + m_offset >= m_array.length)
            throw new ArrayIndexOutOfBoundsException(index);
        m_array[m_offset + index] = b;
    }
    
    public void set(byte[] b, int index) {
    	if (b == null) return; 
        // The bound is checked against the window length, so a write ending exactly at the
        // window's end is allowed.
        if (index + b.length > m_length)
            throw new ArrayIndexOutOfBoundsException(index + b.length);
        System.arraycopy(b, 0, m_array, m_offset + index, b.length);
    }    
        
    public void write(DataOutput stream) throws IOException {
        // Nothing is written, and no error is raised, when the window is empty or runs past the
        // end of the array.
        if (m_array == null || m_array.length < 1 || m_length < 1 ||
                m_length + m_offset > m_array.length)
            return;

        stream.write(m_array, m_offset, m_length);
    }

    public void write(DataOutputStream stream) throws IOException {
        if (m_array == null || m_array.length < 1 || m_length < 1
                || m_length + m_offset > m_array.length)
            return;

        stream.write(m_array, m_offset, m_length);
    }

    public void write(OutputStream stream) throws IOException {
        if (m_array == null || m_array.length < 1 || m_length < 1
                || m_length + m_offset > m_array.length)
            return;

        stream.write(m_array, m_offset, m_length);
    }

    private void setArray(byte[] array) {
        setArray(array, 0, array.length);
    }
    
    private void setArray(byte[] array, int offset, int length) {
        m_array = array;
        m_offset = offset;
        m_length = length;
    }

    public ByteArrayInputStream getInputStream() {
        return new ByteArrayInputStream(m_array, m_offset, m_length);
    }

    /**
     * The offset here is relative to the window start, and the length is not checked against the
     * window.
     */
    public ByteArrayInputStream getInputStream(int offset, int length) {
        return new ByteArrayInputStream(m_array, m_offset + offset, length);
    }

    public int getLength() {
        return m_length;
    }

    /**
     * The copy starts at offset 0 of an array exactly as long as the window, so the clone no
     * longer shares data with this one.
     */
    public Object clone() {
    	byte[] bytes = new byte[m_length];
    	System.arraycopy(m_array, m_offset, bytes, 0, m_length);
        return new ByteArray(bytes);
    }
}
