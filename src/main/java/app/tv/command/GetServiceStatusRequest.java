/*
 * Builds the argument body for the "X_GetServiceStatus" SOAP action. Callers set either or both
 * query objects, and the SOAP layer then reads the action name, the service kind and the argument
 * XML. A query that is not set adds nothing, so with neither set the arguments are an empty
 * string.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.ElementsContainer;
import dlna.metadata.ServiceName2;

public class GetServiceStatusRequest implements SoapRequest {
	public static final String REQUEST_NAME = "X_GetServiceStatus";
	public static final ServiceTypes REQUEST_TYPE = new ServiceTypes(2);

	public ElementsContainer statusQuery = null;
	public ServiceName2 capabilityQuery = null;

	public GetServiceStatusRequest() {
	}

	@Override
	public String getArguments() {
		StringBuilder reqBuilder = new StringBuilder();
		// The status query is written before the capability query, so when both are set the
		// argument XML keeps that order.
		if (this.statusQuery != null) {
			reqBuilder.append(statusQuery.toXmlForMediaObject());
		}
		if (this.capabilityQuery != null) {
			reqBuilder.append(capabilityQuery.toXml());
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

	public void setStatusQuery(ElementsContainer queryContainer) {
		this.statusQuery = queryContainer;
	}

	public void setCapabilityQuery(ServiceName2 serviceName2) {
		this.capabilityQuery = serviceName2;
	}
}
