/*
 * Wraps an ElementsContainer as the argument of the X_UpdateRecordSchedule action. It differs from
 * UpdateRecordSchedule2Request in its action name and ServiceTypes value.
 */
package app.tv.command;

import app.soap.RequestKind;
import dlna.metadata.ElementsContainer;

import java.util.Objects;

public class UpdateRecordScheduleRequest
        implements app.soap.SoapRequest {
    public static final app.recording5.ServiceTypes KIND
            = new app.recording5.ServiceTypes(1);
    public final static String NAME = "X_UpdateRecordSchedule";
    public ElementsContainer body = null;

    @Override
    public String getArguments() {
        StringBuilder sb = new StringBuilder();
        // A null body results in an empty argument string.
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
