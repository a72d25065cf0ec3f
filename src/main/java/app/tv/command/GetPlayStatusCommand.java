/*
 * Builds the X_GetPlayStatus SOAP request, which has a fixed action name and service type and
 * sends no arguments.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;

public class GetPlayStatusCommand implements SoapRequest {
	public static final ServiceTypes TYPE = new ServiceTypes( 2 );
	public static final String NAME = "X_GetPlayStatus";
	
	public GetPlayStatusCommand() {		
	}
	
	@Override
	public String getArguments() {
		// Returns null rather than an empty string.
		return null;
	}

	@Override
	public RequestKind getServiceInfo() {
		return TYPE;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

}
