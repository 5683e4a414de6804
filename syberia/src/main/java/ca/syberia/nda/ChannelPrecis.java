package ca.syberia.nda;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

public class ChannelPrecis
{
  static final int NAME_LEN = 12;
  static final int INT_SIZE = 4;
  static final int MAX_LENGTH = NAME_LEN-1;
  static final int ENTRY_SIZE = NAME_LEN+3*INT_SIZE;

  private int key;
  private String name;
  private int startTime;
  private int endTime;

  /** Construct an uninitialized channel precis object.
   */
  public ChannelPrecis()
  {
    this (0, null, 0, 0);
  }

  /** Construct a channel precis.
   *  @param channelKey a numeric identifier for the channel.
   *  @param chan the name of the channel.
   *  @param start the earliest time greater than the request start time
   *  that data for the channel is found.
   *  @param end the earliest time greater than or equal to the request end time
   *  that data for the channel is found.
   */
  public ChannelPrecis 
      (int channelKey, String chan, int start, int end)
  {
    super();
    key = channelKey;
    name = chan;
    startTime = start;
    endTime = end;
    if (name == null) name = "none";
    if (name.length() > MAX_LENGTH) name = name.substring (0, MAX_LENGTH);
  }

  /** Provide key used to identify the channel in a set of channel objects.
   *  @return the channel key.
   */
  public int getKey ()
  {
    return (key);
  }

  /** Provide the channel name.
   *  @return the channel name.
   */
  public String getName ()
  {
    return (name);
  }

  /** Provide begining time of data for the channel specified by the object.
   *  @return the beginning time.
   */
  public int getStartTime ()
  {
    return (startTime);
  }

  /** Provide end time of data for the channel specified by the object.
   *  @return the end time.
   */
  public int getEndTime ()
  {
    return (endTime);
  }

  /** Populate a ChannelPrecis object from data contained in a buffer.
   *  @param data the buffer from which the packet will be created.
   *  @param pos the offset from the start of the buffer where the packet
   *  begins.
   *  @param len the amount of bytes available in the buffer.
   *  @exception InvalidInputException if the object is unable to be
   *  populated from the data provided.
   */
  public void readFrom (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    if (len < ENTRY_SIZE || pos+len > data.length)
      throw (new InvalidInputException ("readFrom: insufficient data"));

    key = BigEndian.readInt (data, pos); pos += INT_SIZE;
    name = BigEndian.readString (data, pos, NAME_LEN); pos += NAME_LEN;
    startTime = BigEndian.readInt (data, pos); pos += INT_SIZE;
    endTime = BigEndian.readInt (data, pos); pos += INT_SIZE;
  }

  /** Store the object data into a byte array.
   *  @param buf the byte array in which to store the entire message.
   *  @param pos the position in the buffer where the storage should
   *  begin.
   */
  public void writeTo (byte[] buf, int pos)
  {
    BigEndian.writeInt (buf, pos, key); pos += INT_SIZE;
    BigEndian.writeString (buf, pos, name, NAME_LEN); pos += NAME_LEN;
    BigEndian.writeInt (buf, pos, startTime); pos += INT_SIZE;
    BigEndian.writeInt (buf, pos, endTime); pos += INT_SIZE;
  }

  /** Provides a description of the channel precis as a string.
   *  @return a description of the channel precis in the form
   *  (name key, startTime, endTime).
   */
  public String toString ()
  {
    return ("("+ name + " " + key + ", " + startTime + ", " 
	    + endTime + ")");
  }

}
