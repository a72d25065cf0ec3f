/*
 * Wraps two live-channel SOAP calls on the inherited client. One switches the live channel to a
 * service of a broadcast type, and the other lists live channels of a broadcast type with a
 * skip-channel filter. Both build a request and matching response, run client.execute and let
 * failures propagate.
 */
package app.recording5;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.soap.SoapResponseException;

import app.soap.SoapClientHolder;

import app.tv.command.ChangeLiveChannelRequest;
import app.tv.command.ChangeLiveChannelResponse;
import app.tv.command.GetLiveChListCommand;
import app.tv.command.GetLiveChListResponse;

import dlna.metadata.BroadcastType;
import dlna.metadata.ServiceId;
import dlna.metadata.SkipChannel;

import java.io.IOException;
import java.util.Map;

public class RecordingOffsetApi extends SoapClientHolder {
	public RecordingOffsetApi(String endpoint, ServerAttribute deviceId, Map<String, String> defaultHeaders) {
		super(endpoint, deviceId, defaultHeaders);
	}

	/**
	 * Both ints are wrapped as-is in BroadcastType and ServiceId; the reply is parsed only so that
	 * errors surface.
	 */
	public void setRecordingOffset(int channelType, int serviceId) throws IOException, SoapResponseException {
		ChangeLiveChannelRequest request = new ChangeLiveChannelRequest();
		request.setChannel(new BroadcastType(channelType));
		request.setOptions(new ServiceId(serviceId));
		ChangeLiveChannelResponse response = new ChangeLiveChannelResponse();
		client.execute(request, response);
	}

	/**
	 * Returns the parsed channel list, with skipChannel sent as a SkipChannel filter alongside the
	 * broadcast type.
	 */
	public GetLiveChListResponse.ChannelListData fetchRecordingOffset(int channelType, int skipChannel) throws IOException, SoapResponseException {
		GetLiveChListCommand request = new GetLiveChListCommand();
		request.setBody(new BroadcastType(channelType));
		request.setFilter(new SkipChannel(skipChannel));
		GetLiveChListResponse response = new GetLiveChListResponse();
		client.execute(request, response);
		return response.getData();
	}
}
