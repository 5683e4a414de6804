package ca.syberia.nda;

import ca.syberia.util.InvalidInputException;

public class DataRequest 
	extends IntervalRequest
{
  public static final int MSG_TYPE = 227;

  /** Construct a data message.
   */
  public DataRequest()
  {
    super();
  }

  /** Construct a data request message.
   *  @param channelKey the channel that is the source of the data.
   *  @param startSec the request start time in seconds from January 1, 1970.
   *  @param endSec the request end time in seconds from January 1, 1970.
   */
  public DataRequest (int channelKey, int startSec, int endSec)
  {
    super (channelKey, startSec, endSec);
  }

  /** Reconstruct a message from a byte array.
   *  @param data the buffer containing the message.
   *  @param pos the starting position within the buffer.
   *  @param len the amount of data in bytes available in the buffer.
   */
  public DataRequest (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    readFrom (data, pos, len);
  }

  /** Provide the message classification number.
   *  @return the number representing the message class.
   */
  public int getDataType ()
  {
    return (MSG_TYPE);
  }

}
