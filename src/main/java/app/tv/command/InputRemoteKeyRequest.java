/*
 * Builds the X_InputRemoteKey SOAP action around one optional RemoteKey. A caller sets the key
 * with setRemoteKey or the public field, and getArguments then returns that key's XML as the whole
 * argument text. getServiceInfo and getActionName report the fixed service kind and action name.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;

import com.draratro.tvsideview.common.soap.xsrs.api.defs.RemoteKey;

public class InputRemoteKeyRequest implements SoapRequest {
    public static final String REQUEST_NAME = "X_InputRemoteKey";

    public static final ServiceTypes VERSION = new ServiceTypes(2);
    
    public RemoteKey remoteKey = null;
    
    public InputRemoteKeyRequest() {
    }
    
    @Override
    public String getArguments() {
        StringBuilder     buffer    = new StringBuilder();
        
        // With no key set, the request carries an empty argument string rather than failing.
        if (remoteKey != null) {
            buffer.append(remoteKey.toXml());
        }
        
        return buffer.toString();
    }
    
    @Override
    public RequestKind getServiceInfo() {
        return VERSION;
    }
    
    @Override
    public String getActionName() {
        return REQUEST_NAME;
    }

    public void setRemoteKey(RemoteKey remoteKey) {
        this.remoteKey = remoteKey;
    }

}
