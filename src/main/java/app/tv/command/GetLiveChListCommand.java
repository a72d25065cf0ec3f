/*
 * Builds the X_GetLiveChList SOAP request. getArguments concatenates the broadcast type's
 * formatted text and then the skip-channel filter's XML, each only when it has been set through
 * setBody or setFilter.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.BroadcastType;
import dlna.metadata.SkipChannel;

public class GetLiveChListCommand implements SoapRequest {

	public static final ServiceTypes TYPE = new ServiceTypes(2);
	
	public final static String NAME = "X_GetLiveChList";
	
	public BroadcastType body = null;
	public SkipChannel filter = null;
	
	public GetLiveChListCommand() {
	}
	
	@Override
	public String getArguments() {
		StringBuilder buffer = new StringBuilder();
		// Body text always precedes the filter XML; with neither set, the result is an empty
		// string.
		if( body != null ) {
			buffer.append( body.getFormattedType() );
		}
		if( filter != null ) {
			buffer.append( filter.toXml() );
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
	
	public void setBody( BroadcastType type ) {
		body = type;
	}
	
	public void setFilter( SkipChannel channel ) {
		filter = channel;
	}
	
}
