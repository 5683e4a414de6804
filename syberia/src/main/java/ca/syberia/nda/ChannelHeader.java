package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

public class ChannelHeader
	implements Packable
{
  public static final int MSG_TYPE = 256;
  static final int NAME_LEN = 12;
  static final int INT_SIZE = 4;
  static final int MAX_LENGTH = NAME_LEN-1;
  static final int MSG_LEN = INT_SIZE + NAME_LEN + NAME_LEN;

  private int key;
  private String name, network;

  /** Construct a channel header.
   *  @param channelKey a numeric identifier for the channel.
   *  @param channelName the name of the channel.
   *  @param netName the network identifier name.
   */
  public ChannelHeader 
      (int channelKey, String channelName, String netName)
  {
    super();
    key = channelKey;
    name = normalizeName (channelName);
    network = normalizeName (netName);
  }

  /** Construct an uninitialised channel header.
   */
  public ChannelHeader()
  {
    this (0, null, null);
  }

  /** Reconstruct a channel header from a byte array.
   *  @param data the buffer containing the header.
   *  @param pos the starting position within the buffer.
   *  @param len the amount of data in bytes available in the buffer.
   *
   */
  public ChannelHeader 
      (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    readFrom (data, pos, len);
  }

  /** Insure that the given string representing a channel or network name
   *  conforms to fixed length string conventions.
   *  The names are typically less than 12 characters, so the name is
   *  truncated to meet the storage format
   *  @param name the string representing the name.
   *  @return the string representing the name with the correct length.
   */
  private String normalizeName (String name)
  {
    if (name == null) name = "none";
    if (name.length() > MAX_LENGTH) name = name.substring (0, MAX_LENGTH);
    return (name);
  }

  /** Provide key used to identify the channel in a set of channel objects.
   *  @return the channel key.
   */
  public int getKey ()
  {
    return (key);
  }

  /** Provide the network qualified channel name.
   *  @return the channel name.
   */
  public String getName ()
  {
    return (name);
  }

  public String getChannelExt ()
  {
    int lastdot = name.lastIndexOf ('.');
    return (lastdot < 0 ? "" : name.substring (lastdot+1));
  }
  
  public String getStationName ()
  {
    int lastdot = name.lastIndexOf ('.');
    return (lastdot < 0 ? name : name.substring (0, lastdot));
  }

  /** Provide the network name portion of a channel..
   *  @return the network name.
   */
  public String getNetwork ()
  {
    return (network);
  }

  /** Determines the length of the data area for the message.
   *  @return the length in bytes of the data described by the header.
   */
  public int getDataLength ()
  {
    return (MSG_LEN);
  }

  /** Gives the number that classifies this header.
   *  @return the number representing the header class.
   */
  public int getDataType ()
  {
    return (MSG_TYPE);
  }

  /** Populate the object with values contained in the buffer.
   *  @param data the buffer from which the packet will be created.
   *  @param pos the offset from the start of the buffer where the values
   *  begin.
   *  @param len the amount of bytes available in the buffer.
   *  @exception InvalidInputException if the object is unable to be
   *  populated from the data provided.
   */
  public void readFrom (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    if (len < MSG_LEN || pos+MSG_LEN > data.length)
      throw (new InvalidInputException ("readFrom: insufficient data"));

    key = BigEndian.readInt (data, pos);
    pos += INT_SIZE;
    name = BigEndian.readString (data, pos, NAME_LEN);
    pos += NAME_LEN;
    network = BigEndian.readString (data, pos, NAME_LEN);
    pos += NAME_LEN;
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
    BigEndian.writeString (buf, pos, network, NAME_LEN); pos += NAME_LEN;
  }

  /** Provide a textual description of the packet.
   *  @return a textual description of the packet.
   */
  public String toString ()
  {
    return (getClass().getName() + " (" + name + " " + key + ")");
  }

}
