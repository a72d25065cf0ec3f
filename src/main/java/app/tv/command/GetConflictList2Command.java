/*
 * Builds the X_GetConflictList2 SOAP request, pairing a fixed action name and service type with
 * arguments serialized from an optional body that callers supply through setBody before the
 * request is sent.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.ElementsContainer;

public class GetConflictList2Command implements SoapRequest {

	public static final ServiceTypes TYPE = new ServiceTypes(5);
	
	public final static String NAME = "X_GetConflictList2";
	
	public ElementsContainer body = null;
	
	public GetConflictList2Command() {
	}
	
	@Override
	public String getArguments() {
		StringBuilder buffer = new StringBuilder();
		// With no body set, getArguments returns an empty string, not null.
		if( body != null ) {
			buffer.append( body.toXml() );
		}
		return buffer.toString();
	}

	@Override
	public RequestKind getServiceInfo() {
		return TYPE;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	public void setBody( ElementsContainer container ) {
		body = container;
	}
	
}
