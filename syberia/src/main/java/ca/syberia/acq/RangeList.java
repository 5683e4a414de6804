package ca.syberia.acq;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/** A list of ranges that is maintained such that all the ranges
	are non-overlapping and non-adjacent. The separate ranges
    are maintained in order such that the ranges are sorted by their
    starting value.
*/

public class RangeList
{
    /** list of RangeImp objects */
    private LinkedList list;
    
    /** keep track of number of values skipped in orer to account for
    	them properly */
    private int lostPackets = 0;
    /**
     * lostRanges counts separate gaps; lostPackets counts the individual values in them.
     */
    private int lostRanges = 0;
    
    /** Create an empty RangeList object. */
    public RangeList()
    {
        list = new LinkedList();
    }
    
    /** Return the number of disjunct ranges. */
    public int size()
    {
        return list.size();
    }
    
    /** Return the total number of values represented in this list. */
    public int totalCount()
    {
        // Walks every range, so the cost grows with the number of ranges.
        int count = 0;
        Iterator iter = iterator();
        while ( iter.hasNext() )
        {
            RangeImp range = (RangeImp)iter.next();
            count += range.size();
        }
        return count;
    }
    
    /** Return the number of ranges separately added with a skipped
    	value. For keeping track of lost sequence numbers. */
    public int getLostRangeCount()
    {
        return lostRanges;
    }
    
    /** Return the total number of sequence numbers that were lost. For
    	keeping track of lost sequence numbers. */
    public int getLostPacketCount()
    {
        return lostPackets;
    }
    
    /**
     * Records one lost range holding packetsLost values.
     */
    public void incrementLostCount(int packetsLost)
    {
        this.lostPackets += packetsLost;
        this.lostRanges++;
    }
    
    /** Reset the log of lost values. */
    public void resetLostCount()
    {
        lostPackets = lostRanges = 0;
    }
    
    /**
     * LinkedList throws NoSuchElementException when the list is empty. The same applies to
     * removeLast, firstRange, lastRange, firstStart and lastEnd.
     */
    public RangeImp removeFirst()
    {
        return (RangeImp)list.removeFirst();
    }
    
    public RangeImp removeLast()
    {
        return (RangeImp)list.removeLast();
    }
    
    /** Return the first range in the list. */
    public RangeImp firstRange()
    {
        return (RangeImp)list.getFirst();
    }
    
    /** Return the last range in the list. */
    public RangeImp lastRange()
    {
        return (RangeImp)list.getLast();
    }
    
    /** Return the firt addressed value contained in the list. */
    public int firstStart()
    {
        return firstRange().getStart();
    }
    
    /** Return the last addressed value contained in the list. */
    public int lastEnd()
    {
        return lastRange().getEnd();
    }
    
    /** Add an object to the correct place in the list. Assumes that
    	the object has already been checked for overlapping ranges.
    	@param packetRange object to add to the list
    */
    public void add( RangeImp packetRange )
    {
        // No overlap or adjacency check is made here. Callers must test intersects first, or the
        // non-overlapping rule is broken.
        int position = packetRange.getStart();
        
        // look forward for the first range starting after this one and
        // insert before it; otherwise add at the end
        
        boolean pending = true;
        ListIterator iter = list.listIterator();
        while ( pending && iter.hasNext() )
        {
            Range next = (Range)iter.next();
            // The comparison is strict, so a range whose start equals an existing start goes after
            // it.
            if ( next.getStart() > position )
            {
                // Step back over the larger range so add() inserts in front of it.
                iter.previous();
                iter.add(packetRange);
                pending = false;
            }
        }
        
        // The loop ran off the end, or the list is empty, so the iterator sits at the end and
        // add() appends.
        if ( pending )
            iter.add(packetRange);
    }
    
    /** Remove the RangeImp object from the list.
        @param range object to remove from the list
        @return true if the object was removed
    */
    public boolean remove( RangeImp range )
    {
        return list.remove(range);
    }
    
    
    /** Examine the contiguity of the range objects and consolidate into as few
        ranges as possible. This should never need to be run if this class is
        used correctly.
    */
    
    public void consolidate()
    {
        ListIterator iter = listIterator();
        RangeImp range;
        
        if ( iter.hasNext() )
        {
            range = (RangeImp)iter.next();
            
            while ( iter.hasNext() )
            {
                RangeImp next = (RangeImp)iter.next();
                
                // The +1 merges adjacent ranges too, e.g. 1-5 and 6-9 become 1-9. This relies on
                // the list being sorted by start.
                if ( range.getEnd() + 1 >= next.getStart() )
                {
                    // there is overlap or they are contiguous
                    
                    range.setEnd( Math.max(range.getEnd(), next.getEnd()) );
                    
                    // Drops next, the element last returned. range stays the merge target so it
                    // can absorb further ranges.
                    iter.remove();
                }
                else
                    range = next;
            }
        }
    }
    
    /** Clear all ranges up to the first given sequence number. The contained range
        that holds the value is modified to reflect the new shortened range. If
        the first range in the list is already greater that first sequence number,
        the method does nothing.
        
        @param firstSeq first sequence number to preserve.
        @return number of values cleared from list.
    */
    public int clearBefore( int firstSeq )
    {
        int removeCount = 0;
        
        // Whole ranges ending before firstSeq are dropped. Each one counts as a lost range and
        // adds all its values to the lost packets.
        while ( size() > 0 && firstRange().getEnd() < firstSeq )
        {
            RangeImp range = firstRange();
            removeCount += range.size();
            
            lostPackets += range.size();
            lostRanges++;
            
            remove(range);
        }
        
        // now if the first range contains the given sequence number,
        // then shorten it to start there
        
        if ( size() > 0 && firstRange().getStart() < firstSeq )
        {
            // Partial trimming adds to lostPackets but not to lostRanges. Range 10-20 with
            // firstSeq 15 clears 5 values and becomes 15-20.
            RangeImp range = firstRange();
            int rangeStart = range.getStart();
            
            removeCount += firstSeq - rangeStart;
            lostPackets += firstSeq - rangeStart;
            
            range.setStart(firstSeq);
        }
        
        return removeCount;
    }
    
    /** Remove a value from the appropriate range in the list.
        If more than one range exists that contain the ranges then the first matching
        one is split into two. If no range contains the value, nothing happens.
        
        @param sequenceNum value to remove from a contained range.
    */
    public void remove( int sequenceNum )
    {
        // Only the first range containing the value is changed. A single-value range is removed,
        // an end value shrinks the range, and an inner value splits it.
        ListIterator iter = listIterator();
        RangeImp range;
        
        while ( iter.hasNext() )
        {
            range = (RangeImp)iter.next();
            
            if ( range.contains(sequenceNum) )
            {
                int rangeStart = range.getStart();
                int rangeEnd = range.getEnd();
                
                if ( rangeStart == rangeEnd )
                    iter.remove();
                else
                {
                    if ( rangeStart == sequenceNum )
                        range.setStart(sequenceNum + 1);
                    else if ( rangeEnd == sequenceNum )
                        range.setEnd(sequenceNum - 1);
                    else
                    {
                        // range needs to be split
                        RangeImp upperPart = range.copy();
                        // Removing 15 from 10-20 leaves 10-14 here and 16-20 in the copy. The copy
                        // keeps any subclass state.
                        range.setEnd(sequenceNum - 1);
                        upperPart.setStart(sequenceNum + 1);
                        
                        // ListIterator.add inserts after the current range, so the list stays
                        // sorted by start.
                        iter.add(upperPart);
                    }
                }
                // Stops after the first match even if later ranges also hold the value.
                return;
                // only remove from first one
            }
        }
    }
    
    /** Return if the given range overlaps any range in the list.
        @param rhs range to test for
        @return true if there is an overlap.
    */
    public boolean intersects( Range rhs )
    {
        Iterator iter = iterator();
        RangeImp range;
        
        while ( iter.hasNext() )
        {
            range = (RangeImp)iter.next();
            if ( range.intersects(rhs) )
                return true;
        }
        
        return false;
    }
    
    /** Return if a given value is contained by any of the ranges in this list.
        @param sequenceNum value to test
    */
    public boolean contains(int sequenceNum)
    {
        Iterator iter = iterator();
        RangeImp range;
        
        while ( iter.hasNext() )
        {
            range = (RangeImp)iter.next();
            if ( range.contains(sequenceNum) )
                return true;
        }
        
        return false;
    }
    
    /** Return the first range object containing the value.
        @param sequenceNum value to test
    */
    public RangeImp getRange(int sequenceNum)
    {
        // Returns null when no range holds the value. Callers must check for it.
        ListIterator iter = listIterator();
        RangeImp range;
        
        while ( iter.hasNext() )
        {
            range = (RangeImp)iter.next();
            if ( range.contains(sequenceNum) )
                return range;
        }
        
        return null;
    }
    
    /** Remove all elements from this list. */
    public void clear()
    {
        // count up the lost packets to keep track
        
        lostRanges += size();
        // Both counts read the list, so they must come before list.clear(). Every held value is
        // recorded as lost.
        lostPackets += totalCount();
        list.clear();
    }
    
    /** Get a ListIterator object for this list. */
    public ListIterator listIterator()
    {
        // This is the internal list's iterator. Changes made through it bypass the ordering rules
        // of add.
        return list.listIterator();
    }
    
    /** Get an Iterator object for this list.
    	@return Iterator object
	*/
    public Iterator iterator()
    {
        return list.iterator();
    }
    
    /** Get a reverse order iterator for this list. */
    public Iterator reverseIterator()
    {
        return new ReverseIterator(list);
    }
    
    /** Display the contents of the range list to the console. This
    	is intended for debugging purposes, preferrably only by the
        builtin testing apps.
    */
    public void show()
    {
        int rangeNum = 0;
        Iterator iter = iterator();
        while ( iter.hasNext() )
            System.out.println("range " + (++rangeNum) + ": " + iter.next());
        System.out.println();
    }

    /** Like show, but in reverse order. Probably not useful in general. */
    public void showBack()
    {
        int rangeNum = 0;
        Iterator iter = reverseIterator();
        while ( iter.hasNext() )
            System.out.println("range " + (++rangeNum) + ": " + iter.next());
        System.out.println();
    }
}
