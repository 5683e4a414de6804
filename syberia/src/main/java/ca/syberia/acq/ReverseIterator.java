package ca.syberia.acq;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Iterates over a LinkedList from the last element to the first.
 */
public class ReverseIterator implements Iterator
{
    private ListIterator iter;

    public ReverseIterator(LinkedList list)
    {
        iter = list.listIterator(list.size());
    }

    public boolean hasNext()
    {
        return iter.hasPrevious();
    }

    public Object next()
    {
        return iter.previous();
    }
}
