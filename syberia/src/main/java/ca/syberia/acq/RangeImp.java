package ca.syberia.acq;

/**
 * Inclusive range of ints. A start greater than end means the range is empty.
 */
public class RangeImp implements Range
{
    private int start;
    private int end;
    
    public RangeImp( int rangeStart, int rangeEnd )
    {
        this.start = rangeStart;
        this.end = rangeEnd;
    }
    
    public int getStart()
    {
        return start;
    }
    
    public int getEnd()
    {
        return end;
    }
    
    /**
     * Like setEnd, this does not check the new start against end.
     */
    public void setStart( int rangeStart )
    {
        start = rangeStart;
    }
    
    /** Set the end-point for this range even though the underlying
    	representation for this range is no longer valid. Subsequent
    	calls to any method other than setEnd or setStart may
    	result in unpredictable behaviour. */
    public void setEnd( int rangeEnd )
    {
        end = rangeEnd;
    }
    
    /** Return the number of values represented by this range.
        @return Number of values represented by this range.
    */
    public int size()
    {
        // Both ends count, so 5-7 holds 3 values. An inverted range reports 0 rather than a
        // negative size.
        if ( start <= end )
            return end + 1 - start;
        else
            return 0;
    }
    
    /** Return if the given range value is represented by this range.
        @param val value to test for
        @return true if value is in this range.
    */
    public boolean contains( int val )
    {
        if ( val >= start && val <= end )
            return true;
        else
            return false;
    }
    
    /** Return if the given range overlaps this range.
        @return true if there is an overlap.
    */
    public boolean intersects( Range rhs )
    {
        // Closed-interval overlap test. 1-5 and 5-9 intersect, but the adjacent 1-5 and 6-9 do
        // not.
        if ( end >= rhs.getStart() && start <= rhs.getEnd() )
            return true;
        else
            return false;
    }
    
    /** Create a copy of this range object.
        @return newly created RangeImp object.
    */
    public final RangeImp copy()
    {
        // Goes through createRange so subclasses carry their extra state into the copy. Being
        // final, the copy cannot skip that hook.
        return createRange(start, end);
    }
    
    /** Create a new range imp object of the same, or a derivative, class
    	as this object.
        @param rangeStart starting value for new range
        @param rangeEnd ending value for new range
        @return newly created RangeImp object.
    */
    public RangeImp createRange( int rangeStart, int rangeEnd )
    {
        return new RangeImp(rangeStart, rangeEnd);
    }
    
    /** Return a string representation of the range.
        @return string representation of the range.
    */
    public String toString()
    {
        return start + " - " + end;
    }
}
