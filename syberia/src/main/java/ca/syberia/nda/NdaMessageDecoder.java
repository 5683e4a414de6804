/*
 * Turns an NDA message type code and body into the matching message object by testing the code
 * against each known message class's MSG_TYPE in turn and building that class from the buffer.
 * Client request codes are checked first, then server response codes, and the first match wins.
 * Codes matched by none of them go on to the parent DefaultMessageDecoder. Every branch parses
 * from offset 0 with the given length, so the buffer must hold the body at its start.
 */
package ca.syberia.nda;

import ca.syberia.msg.DefaultMessageDecoder;
import ca.syberia.packet.Packable;

import java.io.IOException;

public class NdaMessageDecoder extends DefaultMessageDecoder
{
	/**
	 * Returns a newly built message for each call; nothing is kept between calls.
	 */
	public Packable decodeMessage(int type, int length, byte[] buffer)
		throws IOException
	{
		// client requests
		if (type == ConnectRequest.MSG_TYPE)
			return new ConnectRequest(buffer, 0, length);
		if (type == CancelRequest.MSG_TYPE)
			return new CancelRequest(buffer, 0, length);
		if (type == PrecisListRequest.MSG_TYPE)
			return new PrecisListRequest(buffer, 0, length);
		if (type == ChannelListRequest.MSG_TYPE)
			return new ChannelListRequest(buffer, 0, length);
		if (type == ChannelInfoRequest.MSG_TYPE)
			return new ChannelInfoRequest(buffer, 0, length);
		if (type == DataRequest.MSG_TYPE)
			return new DataRequest(buffer, 0, length);
		if (type == SohRequest.MSG_TYPE)
			return new SohRequest(buffer, 0, length);
		if (type == TimeSeriesRequest.MSG_TYPE)
			return new TimeSeriesRequest(buffer, 0, length);
		if (type == TriggerRequest.MSG_TYPE)
			return new TriggerRequest(buffer, 0, length);
		if (type == EventRequest.MSG_TYPE)
			return new EventRequest(buffer, 0, length);
		// All these codes share one space, so a new code must not repeat any here. For example,
		// 0xE5 is 229, between 228 and 230.
		if (type == DataSizeRequest.MSG_TYPE)
			return new DataSizeRequest(buffer, 0, length);
			
		// server responses
		if (type == ConnectResponse.MSG_TYPE)
			return new ConnectResponse(buffer, 0, length);
		// ReadyMessage has no body, and its buffer constructor ignores both the buffer and the
		// length.
		if (type == ReadyMessage.MSG_TYPE)
			return new ReadyMessage(buffer, 0, length);
		if (type == PrecisList.MSG_TYPE)
			return new PrecisList(buffer, 0, length);
		if (type == ChannelHeader.MSG_TYPE)
			return new ChannelHeader(buffer, 0, length);
		if (type == DataSize.MSG_TYPE)
			return new DataSize(buffer, 0, length);
		if (type == TimeSeriesPacket.MSG_TYPE)
			return new TimeSeriesPacket(buffer, 0, length);
		if (type == NaqsTrigger.MSG_TYPE)
			return new NaqsTrigger(buffer, 0, length);
		if (type == NaqsEvent.MSG_TYPE)
			return new NaqsEvent(buffer, 0, length);
		if (type == Y5HeaderMsg.MSG_TYPE)
			return new Y5HeaderMsg(buffer, 0, length);
		if (type == ResponseFileMsg.MSG_TYPE)
			return new ResponseFileMsg(buffer, 0, length);
			
		// Unknown types are handled by DefaultMessageDecoder, which decides what an unrecognized
		// code yields.
		return super.decodeMessage(type, length, buffer);
	}
}
