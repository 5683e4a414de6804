/*
 * Turns a received message, given as a numeric type code, a data-area length and its bytes, into a
 * typed Packable object. decodeMessage compares the type code against each known message class's
 * MSG_TYPE constant in a fixed order and builds that class from the bytes; the first match decides
 * the result. Each branch reads from offset 0 of the data array and is bounded by messageSize
 * rather than by the array's length. Callers may therefore pass a larger, reused buffer as long as
 * the message starts at index 0.
 */
package ca.syberia.msg;

import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.Packable;
import ca.syberia.packet.RawPacket;
import ca.syberia.packet.StaLtaTrigger;

import java.io.IOException;

/**
 * Holds no instance state, so one decoder can be shared by any number of callers.
 */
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
    // Nmx messages are the only case built through NmxPacketFactory.makePacket rather than a
    // constructor, so the object returned for that code is whatever the factory produces. Every
    // other code calls the matching class's (byte[], int, int) constructor; for example, a type
    // equal to EventPacket.MSG_TYPE with messageSize 40 yields new EventPacket(data, 0, 40). A
    // code matching no branch is not an error: it falls through to a RawPacket holding the type,
    // size and bytes. Any IOException from a constructor or the factory propagates to the caller.
    if (messageType == NmxPacket.MSG_TYPE)
      return (NmxPacketFactory.makePacket (data, 0, messageSize));
    else if (messageType == DecompDataPacket.MSG_TYPE)
      return (new DecompDataPacket (data, 0, messageSize));
    else if (messageType == StaLtaTrigger.MSG_TYPE)
      return (new StaLtaTrigger (data, 0, messageSize));
    else if (messageType == EventPacket.MSG_TYPE)
      return (new EventPacket (data, 0, messageSize));
    else if (messageType == ConnectMessage.MSG_TYPE)
      return (new ConnectMessage (data, 0, messageSize));
    else if (messageType == RequestPending.MSG_TYPE)
      return (new RequestPending (data, 0, messageSize));
    else if (messageType == ErrorMessage.MSG_TYPE)
      return (new ErrorMessage (data, 0, messageSize));
    else if (messageType == TerminateMessage.MSG_TYPE)
      return (new TerminateMessage (data, 0, messageSize));
    else if (messageType == DataAddRequest.MSG_TYPE)
      return (new DataAddRequest (data, 0, messageSize));
    else if (messageType == SohAddRequest.MSG_TYPE)
      return (new SohAddRequest (data, 0, messageSize));
    else if (messageType == SerialAddRequest.MSG_TYPE)
      return (new SerialAddRequest (data, 0, messageSize));
    else if (messageType == TriggerAddRequest.MSG_TYPE)
      return (new TriggerAddRequest (data, 0, messageSize));
    else if (messageType == EventAddRequest.MSG_TYPE)
      return (new EventAddRequest (data, 0, messageSize));
    else if (messageType == NmxpAddRequest.MSG_TYPE)
      return (new NmxpAddRequest (data, 0, messageSize));
    else if (messageType == NmxpSequenceRequest.MSG_TYPE)
      return (new NmxpSequenceRequest (data, 0, messageSize));
    else if (messageType == DataRemoveRequest.MSG_TYPE)
      return (new DataRemoveRequest (data, 0, messageSize));
    else if (messageType == SohRemoveRequest.MSG_TYPE)
      return (new SohRemoveRequest (data, 0, messageSize));
    else if (messageType == SerialRemoveRequest.MSG_TYPE)
      return (new SerialRemoveRequest (data, 0, messageSize));
    else if (messageType == TriggerRemoveRequest.MSG_TYPE)
      return (new TriggerRemoveRequest (data, 0, messageSize));
    else if (messageType == EventRemoveRequest.MSG_TYPE)
      return (new EventRemoveRequest (data, 0, messageSize));
    else if (messageType == NmxpRemoveRequest.MSG_TYPE)
      return (new NmxpRemoveRequest (data, 0, messageSize));
    else if (messageType == CalibrationInfoRequest.MSG_TYPE)
      return (new CalibrationInfoRequest (data, 0, messageSize));
    else if (messageType == CalibrationCommand.MSG_TYPE)
      return (new CalibrationCommand (data, 0, messageSize));
    else if (messageType == MassCenterCommand.MSG_TYPE)
      return (new MassCenterCommand (data, 0, messageSize));
    else if (messageType == SensorCommandRequest.MSG_TYPE)
      return (new SensorCommandRequest (data, 0, messageSize));
    else if (messageType == CancelCommandRequest.MSG_TYPE)
      return (new CancelCommandRequest (data, 0, messageSize));
    else if (messageType == CalibrationResult.MSG_TYPE)
      return (new CalibrationResult (data, 0, messageSize));
    else if (messageType == MassCenterResult.MSG_TYPE)
      return (new MassCenterResult (data, 0, messageSize));
    else if (messageType == CommandResult.MSG_TYPE)
      return (new CommandResult (data, 0, messageSize));
    else if (messageType == ChannelList.MSG_TYPE)
      return (new ChannelList (data, 0, messageSize));
    else if (messageType == CalibrationInfoTable.MSG_TYPE)
      return (new CalibrationInfoTable (data, 0, messageSize));
    else if (messageType == CalibrationEventMessage.MSG_TYPE)
      return (new CalibrationEventMessage (data, 0, messageSize));
    else
      return (new RawPacket (messageType, messageSize, data));
  }

}
