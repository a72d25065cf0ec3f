/*
 * Wraps two playback SOAP calls on the shared client inherited from SoapClientHolder. One call
 * reads the device's play status and the other sends a play-control request for a title. Each call
 * builds a fresh request and response pair, and client.execute either fills the response or throws
 * IOException or SoapResponseException.
 */
package app.recording5;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.soap.SoapResponseException;

import app.soap.SoapClientHolder;

import app.tv.command.GetPlayStatusCommand;
import app.tv.command.GetPlayStatusResponse;
import app.tv.command.PlayControlTitleRequest;
import app.tv.command.PlayControlTitleResponse;

import dlna.metadata.Operation2;
import dlna.metadata.PositionUnits;
import dlna.metadata.TitleId;

import java.io.IOException;
import java.util.Map;

public class ChannelApi extends SoapClientHolder {
	public ChannelApi(String endpoint, ServerAttribute deviceId, Map<String, String> defaultHeaders) {
		super(endpoint, deviceId, defaultHeaders);
	}

	/**
	 * Returns the parsed play status; nothing is cached, so each call is a new round trip.
	 */
	public GetPlayStatusResponse.PlayStatus fetchChannelList() throws IOException, SoapResponseException {
		GetPlayStatusCommand request = new GetPlayStatusCommand();
		GetPlayStatusResponse response = new GetPlayStatusResponse();
		client.execute(request, response);
		return response.getData();
	}

	public void updateChannel(String titleId, String operation, int mode) throws IOException, SoapResponseException {
		PlayControlTitleRequest request = new PlayControlTitleRequest();
		// The title id, operation string and mode are wrapped unchanged, and none of them is
		// checked here.
		request.setBaseInfo(new TitleId(titleId)).setControlOption(new Operation2(operation)).setControlMode(new PositionUnits(mode));
		PlayControlTitleResponse response = new PlayControlTitleResponse();
		client.execute(request, response);
	}
}
