/*
 * Interface for a span of int values: its ends, size, membership and overlap.
 */
package ca.syberia.acq;

public interface Range
{
    public int getStart();
    public int getEnd();
    public int size();
    public boolean contains( int val );
    public boolean intersects( Range rhs );
}
