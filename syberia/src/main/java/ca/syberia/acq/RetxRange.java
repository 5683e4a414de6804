package ca.syberia.acq;

/**
 * Range of sequence numbers awaiting retransmission, with the time of the last request and how
 * many requests were made.
 */
public class RetxRange extends RangeImp
{
    private int updateTime;
    private int requestCount;
    
    /**
     * Timeout multipliers indexed by request count. The last entry is the ceiling.
     */
    private static final int[] factor = {1, 2, 4, 16, 60};
    private static final int maxfac = factor.length - 1;
    
    public RetxRange( int rangeStart, int rangeEnd, int rangeTime, int count )
    {
        super(rangeStart, rangeEnd);
        updateTime = rangeTime;
        requestCount = count;
    }
    
    public RetxRange( int rangeStart, int rangeEnd, int rangeTime )
    {
        // A new range starts with no requests, so its factor is 1.
        this(rangeStart, rangeEnd, rangeTime, 0);
    }
    
    /** Return the approximate time at which this range was last update - basically
        when last request was made.
        @return process clock count - in seconds
    */
    public int getUpdateTime()
    {
        return updateTime;
    }
    
    /** Set the time of last update without changing the request count.
        @param currentTime process clock count - in seconds
    */
    public void setUpdateTime(int currentTime)
    {
        updateTime = currentTime;
    }
    
    /** Set the last update time and increment the request count.
        @param currentTime process clock count - in seconds
    */
    public void request(int currentTime)
    {
        updateTime = currentTime;
        requestCount++;
    }
    
    /** Return the timeout multiplier for the number of requests made so far,
        growing roughly exponentially up to a fixed maximum.
        @return timeout multiplier
    */
    
    public int getTimeoutFactor()
    {
        // Clamped so the count never indexes past the table: 0 requests give 1, 3 give 16, and 7
        // give 60.
        int count = Math.min(requestCount, maxfac);
        return factor[count];
    }
    
    /** Return the SPECIFIC timout value give a minimum nominal timeout.
        @param nominalTimeout the default polling interval
        @return the time in seconds that should have passed since the last request
    */
    
    public int getTimeout( int nominalTimeout )
    {
        // For example, a nominal 10 after 2 requests gives 40 seconds.
        return nominalTimeout * getTimeoutFactor();
    }
    
    public RangeImp createRange( int rangeStart, int rangeEnd )
    {
        // Copies and split pieces keep the same time and count, so each piece backs off at the
        // same rate.
        return new RetxRange(rangeStart, rangeEnd, updateTime, requestCount);
    }
    
    public String toString()
    {
        return super.toString() + ", " + requestCount + "(" + updateTime + ")";
    }
}
