package ca.syberia.acq;

/** For mapping a packet sequence number to a file index, for example. */
public class MappedRange extends RangeImp implements IndexMap
{
    private int offset;
    
    /**
    	@param rangeStart sequence number of first item in range
    	@param rangeEnd sequence number of last item in range
    	@param indexOfStart mapped value of the first item in the range
	*/
    public MappedRange(int rangeStart, int rangeEnd, int indexOfStart)
    {
        super(rangeStart, rangeEnd);
        // Offset turns the mapping into one addition: range 100-199 starting at index 5000 gives
        // offset 4900, so sequence 150 maps to 5050.
        offset = indexOfStart - rangeStart;
    }
    
    /**
    	Return the index for the given sequence number if it falls within the
    	ranges. It is a simple mapping for sequence numbers in the range and
    	the result is not guaranteed to be valid otherwise.
        @param sequence sequence number to map
        @return the mapped index associated with the sequence number
    */
    public int getIndexOf(int sequence)
    {
        // There is no bounds check. A sequence outside the range still gets a value on the same
        // line, e.g. 300 maps to 5200 above.
        return offset + sequence;
    }
    
    /**
     * offset + rangeStart is the index this mapping already gives rangeStart, so copies and split
     * pieces keep the same sequence-to-index line.
     */
    public RangeImp createRange( int rangeStart, int rangeEnd )
    {
        // keep the same sequence-to-index mapping in the new range
        return new MappedRange(rangeStart, rangeEnd, offset + rangeStart);
    }
    
    public String toString()
    {
        return super.toString() + ", " + offset;
    }
}
