package ca.syberia.nda;

import ca.syberia.msg.EmptyMessage;

public class CancelRequest extends
	EmptyMessage
{
  public static final int MSG_TYPE = 205;

  /** Construct a cancel request message.
   */
  public CancelRequest () 
  {
    super();
  }

  /** Reconstruct an cancel request message from a byte array.
   *  @param data the buffer containing the message.
   *  @param pos the starting position within the buffer.
   *  @param len the amount of data in bytes available in the buffer.
   */
  public CancelRequest (byte[] data, int pos, int len)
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
    return ("CancelRequest");
  }

}
