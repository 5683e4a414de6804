package ca.syberia.msg;

import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.Packable;
import ca.syberia.packet.RawPacket;
import ca.syberia.packet.StaLtaTrigger;

import java.io.IOException;

public class DefaultMessageDecoder 
	implements MessageDecoder
{
  private static final String DECODER = "DefaultMessageDecoder";

  /** Reconstruct a Packable object from a message.
   *  @param messageType the integer type code for the message.
   *  @param messageSize the message size in number of bytes in the data area.
   *  @param data the actual message data.
   *  @return a packet description of a specific kind.
   */
  public Packable decodeMessage 
      (int messageType, int messageSize, byte[] data)
    throws IOException
  {
    if (messageType == 1)
      return (NmxPacketFactory.makePacket (data, 0, messageSize));
    else if (messageType == 4)
      return (new DecompDataPacket (data, 0, messageSize));
    else if (messageType == 5)
      return (new StaLtaTrigger (data, 0, messageSize));
    else if (messageType == 6)
      return (new EventPacket (data, 0, messageSize));
    else if (messageType == 100)
      return (new ConnectMessage (data, 0, messageSize));
    else if (messageType == 110)
      return (new RequestPending (data, 0, messageSize));
    else if (messageType == 190)
      return (new ErrorMessage (data, 0, messageSize));
    else if (messageType == 200)
      return (new TerminateMessage (data, 0, messageSize));
    else if (messageType == 120)
      return (new DataAddRequest (data, 0, messageSize));
    else if (messageType == 121)
      return (new SohAddRequest (data, 0, messageSize));
    else if (messageType == 124)
      return (new SerialAddRequest (data, 0, messageSize));
    else if (messageType == 122)
      return (new TriggerAddRequest (data, 0, messageSize));
    else if (messageType == 123)
      return (new EventAddRequest (data, 0, messageSize));
    else if (messageType == 125)
      return (new NmxpAddRequest (data, 0, messageSize));
    else if (messageType == 145)
      return (new NmxpSequenceRequest (data, 0, messageSize));
    else if (messageType == 130)
      return (new DataRemoveRequest (data, 0, messageSize));
    else if (messageType == 131)
      return (new SohRemoveRequest (data, 0, messageSize));
    else if (messageType == 134)
      return (new SerialRemoveRequest (data, 0, messageSize));
    else if (messageType == 132)
      return (new TriggerRemoveRequest (data, 0, messageSize));
    else if (messageType == 133)
      return (new EventRemoveRequest (data, 0, messageSize));
    else if (messageType == 135)
      return (new NmxpRemoveRequest (data, 0, messageSize));
    else if (messageType == 102)
      return (new CalibrationInfoRequest (data, 0, messageSize));
    else if (messageType == 140)
      return (new CalibrationCommand (data, 0, messageSize));
    else if (messageType == 141)
      return (new MassCenterCommand (data, 0, messageSize));
    else if (messageType == 142)
      return (new SensorCommandRequest (data, 0, messageSize));
    else if (messageType == 143)
      return (new CancelCommandRequest (data, 0, messageSize));
    else if (messageType == 191)
      return (new CalibrationResult (data, 0, messageSize));
    else if (messageType == 192)
      return (new MassCenterResult (data, 0, messageSize));
    else if (messageType == 193)
      return (new CommandResult (data, 0, messageSize));
    else if (messageType == 150)
      return (new ChannelList (data, 0, messageSize));
    else if (messageType == 151)
      return (new CalibrationInfoTable (data, 0, messageSize));
    else if (messageType == 194)
      return (new CalibrationEventMessage (data, 0, messageSize));
    else
      return (new RawPacket (messageType, messageSize, data));
  }

}
