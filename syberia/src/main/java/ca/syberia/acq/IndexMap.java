package ca.syberia.acq;

/** A map from sequence number to some sort of index, such as a
    file index, or the index into an array. Not implemented using
    an array because of the high likelihood of missing data. */

public interface IndexMap
{
    /** Return the index of the item corresponding to the
    	sequence number.
        @param sequence sequence number
        @return file index (byte offset) of item
	*/
    public int getIndexOf( int sequence );
    
    /** Returns if the sequence number is in this indexmap.
        @param sequence Sequence number.
        @return true if value is sequence number is in this indexmap.
     */
    public boolean contains(int sequence);


}
