/*
 * Builds the argument XML for the "X_GetTitleDetail" SOAP action from the idXml form of the
 * TitleId passed to setTitleDetailQuery. With no title set the argument string is empty, and the
 * service kind is 2, like the other requests here.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.TitleId;

public class GetTitleDetailRequest implements SoapRequest {
	public static final String REQUEST_NAME = "X_GetTitleDetail";
	public static final ServiceTypes REQUEST_TYPE = new ServiceTypes(2);

	public TitleId titleDetailQuery = null;

	public GetTitleDetailRequest() {
	}

	@Override
	public String getArguments() {
		StringBuilder reqBuilder = new StringBuilder();
		if (titleDetailQuery != null) {
			reqBuilder.append(titleDetailQuery.idXml());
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

	public void setTitleDetailQuery(TitleId titleId) {
		this.titleDetailQuery = titleId;
	}
}
