package ca.syberia.nda;

import ca.syberia.msg.DefaultMessageDecoder;
import ca.syberia.packet.Packable;

import java.io.IOException;

/**
 * Maps NDA message type codes to message classes. Unmatched codes fall through to
 * DefaultMessageDecoder.
 */
public class NdaMessageDecoder extends DefaultMessageDecoder
{
	/**
	 * Every message is parsed from offset 0 of buffer for the given length. Tests run in order and
	 * the first match wins.
	 */
	public Packable decodeMessage(int type, int length, byte[] buffer)
		throws IOException
	{
		// client requests
		if (type == 206)
			return new ConnectRequest(buffer, 0, length);
		if (type == 205)
			return new CancelRequest(buffer, 0, length);
		if (type == PrecisListRequest.MSG_TYPE)
			return new PrecisListRequest(buffer, 0, length);
		if (type == 209)
			return new ChannelListRequest(buffer, 0, length);
		if (type == 226)
			return new ChannelInfoRequest(buffer, 0, length);
		if (type == 227)
			return new DataRequest(buffer, 0, length);
		if (type == 228)
			return new SohRequest(buffer, 0, length);
		if (type == 230)
			return new TimeSeriesRequest(buffer, 0, length);
		if (type == 231)
			return new TriggerRequest(buffer, 0, length);
		if (type == EventRequest.MSG_TYPE)
			return new EventRequest(buffer, 0, length);
		// Named constants and literals share one code space, so a new code must not repeat any
		// here. For example, 0xE5 is 229, between 228 and 230.
		if (type == DataSizeRequest.MSG_TYPE)
			return new DataSizeRequest(buffer, 0, length);
			
		// server responses
		if (type == 207)
			return new ConnectResponse(buffer, 0, length);
		if (type == ReadyMessage.MSG_TYPE)
			return new ReadyMessage(buffer, 0, length);
		if (type == PrecisList.MSG_TYPE)
			return new PrecisList(buffer, 0, length);
		if (type == 256)
			return new ChannelHeader(buffer, 0, length);
		if (type == DataSize.MSG_TYPE)
			return new DataSize(buffer, 0, length);
		if (type == 258)
			return new TimeSeriesPacket(buffer, 0, length);
		if (type == NaqsTrigger.MSG_TYPE)
			return new NaqsTrigger(buffer, 0, length);
		if (type == NaqsEvent.MSG_TYPE)
			return new NaqsEvent(buffer, 0, length);
		if (type == 261)
			return new Y5HeaderMsg(buffer, 0, length);
		if (type == 262)
			return new ResponseFileMsg(buffer, 0, length);
			
		// Only codes not handled above reach the base decoder.
		return super.decodeMessage(type, length, buffer);
	}
}
