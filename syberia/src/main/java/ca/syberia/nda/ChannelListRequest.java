package ca.syberia.nda;

import ca.syberia.msg.EmptyMessage;

public class ChannelListRequest extends
	EmptyMessage
{
  public static final int MSG_TYPE = 209;

  /** Construct a channel list reques message.
   */
  public ChannelListRequest () 
  {
    super();
  }

  /** Reconstruct an channel list request message from a byte array.
   *  @param data the buffer containing the message.
   *  @param pos the starting position within the buffer.
   *  @param len the amount of data in bytes available in the buffer.
   */
  public ChannelListRequest (byte[] data, int pos, int len)
  {
  }

  /** Gives the number that classifies this class of message.
   *  @return the number representing the message class.
   */
  public int getDataType ()
  {
    return MSG_TYPE;
  }
  
  /** Provide a textual description of the message.
   *  @return a textual description of the message.
   */
  public String toString ()
  {
    return ("ChannelListRequest");
  }

}
