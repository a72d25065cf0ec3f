/*
 * Supplies an Operation2 value as the argument XML of the X_PowerControl action, along with its
 * name and KIND, through the SoapRequest methods.
 */
package app.tv.command;

import app.soap.RequestKind;
import dlna.metadata.Operation2;

import java.util.Objects;

public class PowerControlRequest
        implements app.soap.SoapRequest {
    public static final app.recording5.ServiceTypes KIND    = new app.recording5.ServiceTypes(2);
    public final static String NAME = "X_PowerControl";
    public Operation2 body = null;

    @Override
    public String getArguments() {
        StringBuilder sb = new StringBuilder();
        // Empty arguments result when no body is set.
        if(Objects.nonNull(body)) sb.append(body.toXml());
        return sb.toString();
    }

    @Override
    public RequestKind getServiceInfo() { return KIND; }

    @Override
    public String getActionName() {
        return NAME;
    }

    public void setBody(Operation2 value) { body = value; }
}
