/*
 * Builds the arguments of the X_ChangeLiveCh SOAP action. Callers set channel and options, either
 * directly or through the setters. The SoapRequest methods then supply the action name, the KIND
 * service value and the argument XML.
 */
package app.tv.command;

import app.soap.RequestKind;
import dlna.metadata.BroadcastType;
import dlna.metadata.ServiceId;

import java.util.Objects;

public class ChangeLiveChannelRequest
        implements app.soap.SoapRequest {
    public static final app.recording5.ServiceTypes KIND
            = new app.recording5.ServiceTypes(2);
    public final static String NAME = "X_ChangeLiveCh";
    public BroadcastType channel = null;
    public ServiceId options = null;

    @Override
    public String getArguments() {
        StringBuilder sb = new StringBuilder();
        // Channel XML always comes before the options XML. A null part is skipped, so with neither
        // part set the arguments are an empty string.
        if(Objects.nonNull(channel)) sb.append(channel.getFormattedType());
        if(Objects.nonNull(options)) sb.append(options.toXml());
        return sb.toString();
    }

    @Override
    public RequestKind getServiceInfo() { return KIND; }

    @Override
    public String getActionName() {
        return NAME;
    }

    public void setChannel(BroadcastType value) { channel = value; }
    public void setOptions(ServiceId value) { options = value; }
}
