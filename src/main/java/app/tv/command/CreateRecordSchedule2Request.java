/*
 * Wraps one ElementsContainer as the argument body of the X_CreateRecordSchedule2 action and
 * supplies its name and KIND through the SoapRequest methods.
 */
package app.tv.command;

import app.soap.RequestKind;
import dlna.metadata.ElementsContainer;

import java.util.Objects;

public class CreateRecordSchedule2Request
        implements app.soap.SoapRequest {
    public static final app.recording5.ServiceTypes KIND
            = new app.recording5.ServiceTypes(5);
    public final static String NAME = "X_CreateRecordSchedule2";
    public ElementsContainer body = null;

    @Override
    public String getArguments() {
        StringBuilder sb = new StringBuilder();
        // With no body set, getArguments returns an empty string and does not fail.
        if(Objects.nonNull(body)) sb.append(body.toXml());
        return sb.toString();
    }

    @Override
    public RequestKind getServiceInfo() { return KIND; }

    @Override
    public String getActionName() {
        return NAME;
    }

    public void setBody(ElementsContainer value) { body = value; }
}
