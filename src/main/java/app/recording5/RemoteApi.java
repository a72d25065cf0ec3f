/*
 * Sends device-level SOAP calls: setup queries, a service status query, remote key input and a
 * power control request. The two setup queries share sendRemoteRequest, which runs a
 * GetSetupInfoRequest and returns the reply as a name-to-value map. Each caller reads that map
 * with the same key it asked for. The other methods build their own request and response pair and
 * call client.execute directly, and no method catches IOException or SoapResponseException.
 */
package app.recording5;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.soap.SoapResponseException;
import com.draratro.tvsideview.common.soap.xsrs.api.defs.RemoteKey;

import app.soap.SoapClientHolder;

import app.tv.command.GetServiceStatusRequest;
import app.tv.command.GetServiceStatusResponse;
import app.tv.command.GetSetupInfoRequest;
import app.tv.command.GetSetupInfoResponse;
import app.tv.command.InputRemoteKeyRequest;
import app.tv.command.InputRemoteKeyResponse;
import app.tv.command.PowerControlRequest;
import app.tv.command.PowerControlResponse;

import dlna.metadata.ElementsContainer;
import dlna.metadata.MediaObject;
import dlna.metadata.Operation2;
import dlna.metadata.ServiceName2;
import dlna.metadata.SetupName;

import java.io.IOException;
import java.util.Map;

public class RemoteApi extends SoapClientHolder {
	public static final String TAG = "d";

	public RemoteApi(String endpoint, ServerAttribute deviceId, Map<String, String> defaultHeaders) {
		super(endpoint, deviceId, defaultHeaders);
	}

	/**
	 * Returns the value stored under "postMetaRecorderID", or null when the map has no such key.
	 */
	public String getPostMetaRecorderId() throws IOException, SoapResponseException {
		GetSetupInfoRequest request = new GetSetupInfoRequest();
		request.setSetupQuery(new SetupName("postMetaRecorderID"));
		Map<String, String> response = sendRemoteRequest(request);
		String recorderId = response.get("postMetaRecorderID");
		return response.get("postMetaRecorderID");
	}

	public boolean isRemoteAccessPermitted() throws IOException, SoapResponseException {
		GetSetupInfoRequest request = new GetSetupInfoRequest();
		request.setSetupQuery(new SetupName("remoteAccessPermission"));
		Map<String, String> response = sendRemoteRequest(request);
		String permission = response.get("remoteAccessPermission");
		String permissionValue = response.get("remoteAccessPermission");
		boolean accessPermitted = false;
		int permissionCode = 0;

		// Integer.parseInt also throws NumberFormatException for a null value, so a missing key
		// falls through with permissionCode 0.
		try {
			permissionCode = Integer.parseInt(permissionValue);
		} catch (NumberFormatException e) {
		}

		// Only a value that parses to 1, such as "1" or "01", grants access; "0", "2", "yes" or a
		// missing value all give false.
		if (permissionCode == 1) {
			accessPermitted = true;
		}

		return accessPermitted;
	}

	/**
	 * The five device fields go into a MediaObject, wrapped in an ElementsContainer as the status
	 * query, and name becomes a ServiceName2 capability query.
	 */
	public GetServiceStatusResponse.ServiceStatus registerRemoteDevice(String deviceId, String deviceType, String manufacturer, String model, String nickname, String name) throws IOException, SoapResponseException {
		GetServiceStatusRequest request = new GetServiceStatusRequest();
		request.setStatusQuery(new ElementsContainer(new MediaObject(deviceId, deviceType, manufacturer, model, nickname)));
		request.setCapabilityQuery(new ServiceName2(name));
		GetServiceStatusResponse response = new GetServiceStatusResponse();
		client.execute(request, response);
		return response.getServiceStatus();
	}

	/**
	 * The key string is wrapped unchanged in a RemoteKey; the reply is parsed only so that errors
	 * surface.
	 */
	public void sendRemoteKey(String key) throws IOException, SoapResponseException {
		InputRemoteKeyRequest request = new InputRemoteKeyRequest();
		request.setRemoteKey(new RemoteKey(key));
		InputRemoteKeyResponse response = new InputRemoteKeyResponse();
		client.execute(request, response);
	}

	/**
	 * Sends a PowerControlRequest with the operation string and returns the parsed power status.
	 */
	public PowerControlResponse.PowerStatusData fetchRemoteInfo(String operation) throws IOException, SoapResponseException {
		PowerControlRequest request = new PowerControlRequest();
		request.setBody(new Operation2(operation));
		PowerControlResponse response = new PowerControlResponse();
		client.execute(request, response);
		return response.getData();
	}

	/**
	 * Shared by both setup queries; returns whatever map the response parsed.
	 */
	public final Map<String, String> sendRemoteRequest(GetSetupInfoRequest request) throws IOException, SoapResponseException {
		GetSetupInfoResponse response = new GetSetupInfoResponse();
		client.execute(request, response);
		return response.getSettings();
	}
}
