package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class ConnectRequest
	implements Packable
{
  public static final int MSG_TYPE = 206;
  public static final int INT_SIZE = 4;
  static final int NAME_LEN = 12;
  static final int MAX_LENGTH = NAME_LEN-1;
  static final int MSG_LEN = NAME_LEN + 3*INT_SIZE;

  private int protocolVersion, messageTime, crc;
  private String username;

  /** Construct a connect request message.
   *  @param user the name of the local user.
   *  @param password the user's password for the local node.
   *  @param version the protocol version requested by the user.
   *  @param timeSec the time in seconds (since January 1, 1970) when the
   *  connection request was made.
   */
  public ConnectRequest 
      (String user, String password, int version, int timeSec)
  {
    super();
    protocolVersion = version;
    messageTime = timeSec;

    username = user;
    if (username == null) username = "any";
    if (username.length() > MAX_LENGTH) 
      username = username.substring (0, MAX_LENGTH);
    if (password == null) password = "none";
    crc = getCrc (password);
  }

  /** Reconstruct a connect request message from a byte array.
   *  @param data the buffer that contains the data.
   *  @param pos the starting position within the buffer.
   *  @param len the amount of data in bytes available in the buffer.
   */
  public ConnectRequest (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    readFrom (data, pos, len);
  }

  /** Gives the number that classifies this message.
   *  @return the number representing the message class.
   */
  public int getDataType ()
  {
    return (MSG_TYPE);
  }

  /** Provide the length of the data for this type of message.
   *  @return the length in bytes of the data described by this message.
   */
  public int getDataLength ()
  {
    return (MSG_LEN);
  }

  /** Provide information about protocol version.
   *  @return the protocol version requested by the user.
   */
  public int getProtocolVersion ()
  {
    return (protocolVersion);
  }

  /** Provide the time when the message was sent or should be applied.
   *  @return the time in seconds since January 1, 1970.
   */
  public int getMessageTime ()
  {
    return (messageTime);
  }

  public int getCrc ()
  {
    return (crc);
  }

  /** Determines the crc validation check for the provided password.
   *  @param password the password from which the crc value will be derived.
   *  @return the validation value for the use name and password.
   */
  protected int getCrc (String password)
  {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream (baos);

      dos.write (username.getBytes());
      dos.writeInt (protocolVersion);
      dos.writeInt (messageTime);
      dos.write (password.getBytes());
      CRC32 engine = new CRC32();
      engine.update (baos.toByteArray());
      return ((int) engine.getValue());
    } catch (IOException ioe) {
    }
    return (0);
  }

  /** Provide the username included in the request.
   *  @return the requester's username.
   */
  public String getUsername ()
  {
    return (username);
  }

  /** Checks the crc value against that determined from the user
   * name and password.
   *  @param password the user's password.
   *  @return true if the algorithmically derived CRC value matches that
   *  contained in the message, otherwise returns false.
   */
  public boolean isValidCrc (String password)
  {
    if (crc == getCrc (password))
      return (true);
    return (false);
  }

  /** Indicate whether the time of the request is close enough to the system
   *  time at the provider to be considered timely.
   *  @param tolerance the difference in seconds between the local and
   *  remote clocks that will be considered acceptable.
   */
  public boolean isTimely (int tolerance)
  {
    int now = (int) (System.currentTimeMillis()/1000);
    if (Math.abs (messageTime-now) <= tolerance)
      return (true);
    return (false);
  }

  /** Determine whether the message is valid.
   *  The validity is determined on the basis of whether the request was sent
   *  sufficiently close to the system time at the provider and whether 
   *  the username and password provided are acceptable.
   *  @param password the password for the User object associated with the
   *  given connection.
   *  @param tolerance the difference in seconds between the local and
   *  remote clocks that will be considered acceptable.
   *  @return true if the system time at request and current system time
   *  at the provider are within a certain value and if the CRC value is
   *  valid.
   */
  public boolean isValid (String password, int tolerance)
  {
    if (isTimely (tolerance) && isValidCrc (password))
      return (true);
    return (false);
  }

  /** Determine whether the message is valid.
   *  The validity is determined on the basis of whether the request was sent
   *  sufficiently close to the system time at the provider and whether 
   *  the username and password provided are acceptable.
   *  The tolerance is set to be +- one half hour.
   *  @return true if the system time at request and current system time
   *  at the provider are within a certain value and if the CRC value is
   *  valid.
   *  @param password the password for the User object associated with the
   *  given connection.
   */
  public boolean isValid (String password)
  {
    return (isValid (password, (30*60)));
  }

  /** Store the object data into a byte array.
   *  @param buf the byte array in which to store the entire message.
   *  @param pos the position in the buffer where the storage should
   *  begin.
   */
  public void writeTo (byte[] buf, int pos)
  {
    BigEndian.writeString (buf, pos, username, NAME_LEN);
    pos += NAME_LEN;
    BigEndian.writeInt (buf, pos, protocolVersion); pos += INT_SIZE;
    BigEndian.writeInt (buf, pos, messageTime); pos += INT_SIZE;
    BigEndian.writeInt (buf, pos, crc); pos += INT_SIZE;
  }

  /** Reconstruct a connect message from a byte array.
   *  @param data the buffer containing the message.
   *  @param pos the starting position within the buffer.
   *  @param len the amount of data in bytes available in the buffer.
   */
  public void readFrom (byte[] data, int pos, int len)
    throws InvalidInputException
  {
    if (len < MSG_LEN || pos+MSG_LEN > data.length)
      throw (new InvalidInputException ("readFrom: insufficient data"));

    username = BigEndian.readString (data, pos, NAME_LEN);
    pos += NAME_LEN;
    protocolVersion = BigEndian.readInt (data, pos); pos += INT_SIZE;
    messageTime = BigEndian.readInt (data, pos); pos += INT_SIZE;
    crc = BigEndian.readInt (data, pos); pos += INT_SIZE;
  }

  /** Redefine the toString function to provide a reasonable description of
   *  the packet. 
   *  @return the string description of the packet.
   */
  public String toString()
  {
    return 
      (getClass().getName()
	+ " " + username
	+ " " + protocolVersion
	+ " (" + messageTime + ", " + crc + ")");
  }

}
