package ca.syberia.acq;

import java.util.Iterator;

/** For maintaining a table of sequence nuymber to file index mappings
	in cases where large gaps are expected. */

public class RbfIndexTable
{
    /** List of MappedRange objects. */
    private RangeList list = new RangeList();
    /** Maximum number of sequence numbers that can be maintained. */
    private int capacity = 100;
    
    /** Set the maximum number of packets that can be mapped. Older range
    	items falling before a certain number of packets will be deleted
        from the table.
        @param numPackets Number of packets in the buffer's capacity
    */
    public void setCapacity(int numPackets)
    {
        // Only changes the limit. Trimming happens on the next addRange or append.
        capacity = numPackets;
    }
    
    /** Return the maximum number of packets that can be mapped.
        @return Number of packets in the buffer's capacity
    */
    public int getCapacity()
    {
        return capacity;
    }
    
    /** Return the number of separate ranges maintained internally in buffer.
        Each range may be composed of any number of contiguous sequence numbers.
        @return NUmber of separate ranges.
    */
    public int size()
    {
        return list.size();
    }
    
    /** Clear the internal rang elist. */
    public void clear()
    {
        list.clear();
    }
    
    /** Add a range to the list. The given index corresponds to the given starting
    	sequence number. The range number are assumed to be contiguous
        and it is io up to the user to make sure that the index is correct
        for the start value.
        @param first Lowest sequence number represented by the mapping
        @param last Highest sequence number represented by the mapping
        @param indexOfFirst Correct index for the first sequence number.
    */
    
    public void addRange( int first, int last, int indexOfFirst )
    {
        // check to make sure the indexes actually make sense. For example
        // they should not be going backwards in the tape. Well, at least
        // one would expect so. A package upload could make sequence numbers
        // go backwards. This may need to be accounted for.
        
        if ( first <= last )
        {
            // make sure there are no range overlaps
            
            MappedRange range = new MappedRange(first, last, indexOfFirst);
            
            // Overlapping ranges are dropped without notice, as are inverted ones rejected above.
            if ( !list.intersects(range) )
            {
                list.add(range);
                // Trim after every insertion so the table never exceeds capacity.
                trim();
            }
        }
    }
    
    /** Append a value to the internal list represented by this buffer.
    	If the value fits within the last range in the list then it is
        appended to that range. Otherwise it start a new range.
        
        @param sequence Sequence number.
        @param index Corrsponding index representing location.
    */
    public void append( int sequence, int index )
    {
        MappedRange range = null;
        // The cast holds because only addRange puts ranges in this list, and it always adds
        // MappedRange objects.
        if ( size() > 0 ) range = (MappedRange)list.lastRange();
        
        // check for reset
        
        if ( range != null && sequence < range.getEnd() )
        {
            // A sequence below the last end is taken as a counter reset. Everything held is
            // cleared and counted as lost. A sequence equal to the end is not a reset.
            clear();
        }
        
        // size() is checked again because clear() may have emptied the list. Extends only when the
        // index fits the last range's mapping: with 100-105 at offset 4900, append(106, 5006)
        // extends it, while append(106, 6000) starts a new range.
        if ( size() > 0 && index == range.getIndexOf(sequence) )
        {
            range.setEnd(sequence);
            trim();
        }
        else
        {
            // start a new range for this one
            
            addRange(sequence, sequence, index);
        }
    }
    
    /** Return the first sequence number represented by this table.
        @return Starting sequence number.
    */
    public int getFirstSequence()
    {
        // An empty table returns 0, which cannot be told apart from a table starting at 0.
        if ( size() > 0 )
            return list.firstStart();
        else
            return 0;
    }
    
    /** Return an object that represents the range that contains the given
    	sequence number, or null if no range contains it.
        @param sequence Sequence number to find the mapping for
        @return Object containing mapping information.
    */
    public IndexMap getIndexMap(int sequence)
    {
        // Null when no range holds the sequence. The cast holds because every range here is a
        // MappedRange.
        return (IndexMap)list.getRange(sequence);
    }
    
    /** Make sure that the sequence number ranges stored in the table do not
        cover a range of sequenced numbers larger than the capacity of the
        table.
    */
    public void trim()
    {
        // look at the total counts ranging from back to front and trim
        // the first range that is out of range
        
        int count = capacity;
        
        // Walk from the newest range backward, so the oldest values are the ones dropped.
        Iterator iter = list.reverseIterator();
        
        // count goes negative only when set to -1 below, which ends the loop after the one trim.
        while ( count >= 0 && iter.hasNext() )
        {
            Range range = (Range)iter.next();
            count -= range.size();
            if ( count <= 0 )
            {
                // -count is the overflow inside this range. With capacity 100 and ranges 0-49 and
                // 60-119, count goes 40 then -10, clearBefore(10) runs, and 40 + 60 = 100 values
                // remain.
                list.clearBefore(range.getStart() - count);
                count = -1;
            }
        }
    }

}
