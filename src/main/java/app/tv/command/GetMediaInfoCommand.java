/*
 * Builds the X_GetMediaInfo SOAP request, pairing a fixed action name and service type with
 * arguments serialized from an optional record destination that callers supply through setBody.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.RecordDestination;

public class GetMediaInfoCommand implements SoapRequest {

	public static final ServiceTypes TYPE = new ServiceTypes( 2 );
	public static final String NAME = "X_GetMediaInfo";
	
	public RecordDestination body = null;
	
	public GetMediaInfoCommand() {
	}
	
	@Override
	public String getArguments() {
		StringBuilder buffer = new StringBuilder();
		// With no destination set, getArguments returns an empty string.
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
	
	public void setBody( RecordDestination destination ) {
		this.body = destination;
	}
	
}
