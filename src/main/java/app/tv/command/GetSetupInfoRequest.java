/*
 * Builds the argument XML for the "X_GetSetupInfo" SOAP action from an optional SetupName query.
 * With no query set the arguments are empty, and the action uses service kind 2, as the service
 * status request does.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.SetupName;

public class GetSetupInfoRequest implements SoapRequest {
	public static final String REQUEST_NAME = "X_GetSetupInfo";
	public static final ServiceTypes REQUEST_TYPE = new ServiceTypes(2);

	public SetupName setupQuery = null;

	public GetSetupInfoRequest() {
	}

	@Override
	public String getArguments() {
		StringBuilder reqBuilder = new StringBuilder();
		if (this.setupQuery != null) {
			reqBuilder.append(setupQuery.toXml());
		}
		return reqBuilder.toString();
	}

	@Override
	public RequestKind getServiceInfo() {
		return REQUEST_TYPE;
	}

	@Override
	public String getActionName() {
		return REQUEST_NAME;
	}

	public void setSetupQuery(SetupName setupName) {
		this.setupQuery = setupName;
	}
}
