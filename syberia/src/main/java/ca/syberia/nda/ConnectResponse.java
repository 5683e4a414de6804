package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

public class ConnectResponse
	implements Packable
{
  public static final int MSG_TYPE = 207;
  public static final int INT_SIZE = 4;
  public static final int MSG_LEN = INT_SIZE;

  private int protocolVersion;

  /** Construct an empty connect response message.
   *  The returned protocol version is set to zero (illegal value.)
   */
  public ConnectResponse()
  {
    this (0);
  }

  /** Construct a connect response message.
   *  @param availableVersion the protocol version reported as available by the server.
   *  This should typically be the lower of the version the client has asked 
   *  for and the one the server can support.
   */
  public ConnectResponse (int availableVersion)
  {
    super();
    protocolVersion = availableVersion;
  }

  /** Reconstruct a connect response message from a byte array.
   *  @param data the buffer from which the data will be extracted.
   *  @param pos the starting position within the buffer.
   *  @param len the amount of data in bytes available in the buffer.
   */
  public ConnectResponse (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    readFrom (data, pos, len);
  }

  /** Gives the number that classifies this packet.
   *  @return the number representing the message class.
   */
  public int getDataType ()
  {
    return (MSG_TYPE);
  }

  /** Determines the length of the data area for the message.
   *  @return the length in bytes of the data described by the packet.
   */
  public int getDataLength ()
  {
    return (MSG_LEN);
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
    protocolVersion = BigEndian.readInt (data, pos);
  }

  /** Store the object data into a byte array.
   *  @param buf the byte array in which to store the entire message.
   *  @param pos the position in the buffer where the storage should
   *  begin.
   */
  public void writeTo (byte[] buf, int pos)
  {
    BigEndian.writeInt (buf, pos, protocolVersion);
  }

  /** Provides the version code for the protocol reported as available.
   *  @return the version code for the protocol.
   */
  public int getProtocolVersion ()
  {
    return (protocolVersion);
  }

  /** Redefine the toString function to provide a reasonable description of
   *  the packet. 
   *  @return the string description of the packet.
   */
  public String toString()
  {
    return 
      (getClass().getName() + " (" + protocolVersion + ")");
  }

}
