package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

public class ChannelInfoRequest
	implements Packable
{
  public static final int MSG_TYPE = 226;
  public static final int INT_SIZE = 4;
  public static final int MSG_LEN = 2*INT_SIZE;

  public static final int REQUEST_INFO = 0;
  public static final int REQUEST_Y5HEADER = 1;
  public static final int REQUEST_RESPONSE = 2;

  private int key, type;

  /** Construct a message for information about a channel.
   *  @param channelKey a key value for the channel.
   *  @param requestType the information required.
   */
  public ChannelInfoRequest (int channelKey, int requestType)
  {
    super();
    key = channelKey;
    type = requestType;
  }

  public ChannelInfoRequest()
  {
    this (0, 0);
  }

  public ChannelInfoRequest (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    super();
    readFrom (data, pos, len);
  }

  /** Provide the message classification number.
   *  @return the number representing the message class.
   */
  public int getDataType ()
  {
    return (MSG_TYPE);
  }

  /** Provide the length of the data described by this packet.
   *  @return the byte length of the message data.
   */
  public int getDataLength()
  {
    return (MSG_LEN);
  }

  /** Populate a ChannelInfoRequest message from data conatined in a buffer.
   *  @param data the buffer containing the message.
   *  @param pos the location in the buffer where the message begins.
   *  @param len the number of bytes available in the buffer.
   *  @exception InvalidInputException if the message is incomplete.
   */
  public void readFrom (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    if (len < MSG_LEN || pos+MSG_LEN > data.length)
      throw (new InvalidInputException ("readFrom: insufficient data"));

    key = BigEndian.readInt (data, pos); pos += INT_SIZE;
    type = BigEndian.readInt (data, pos);
  }

  /** Store the object data into a byte array.
   *  @param buf the byte array in which to store the entire message.
   *  @param pos the position in the buffer where the storage should
   *  begin.
   */
  public void writeTo (byte[] buf, int pos)
  {
    BigEndian.writeInt (buf, pos, key); pos += INT_SIZE;
    BigEndian.writeInt (buf, pos, type);
  }

  /** Provide the channel key code.
   *  @return the channel key code.
   */
  public int getKey ()
  {
    return (key);
  }

  public int getType ()
  {
    return (type);
  }

  /** Render the message as text.
   *  @return the message content as a String.
   */
  public String toString()
  {
    return (getClass().getName()+" (" + key + ", " + type + ")");
  }

}
