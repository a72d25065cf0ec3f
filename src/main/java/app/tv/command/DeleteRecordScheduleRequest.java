/*
 * Supplies the RecordScheduleId argument XML for the X_DeleteRecordSchedule action, along with its
 * action name and KIND, through the SoapRequest methods.
 */
package app.tv.command;

import app.soap.RequestKind;
import dlna.metadata.RecordScheduleId;

import java.util.Objects;

public class DeleteRecordScheduleRequest
        implements app.soap.SoapRequest {
    public static final app.recording5.ServiceTypes KIND
            = new app.recording5.ServiceTypes(0);
    public final static String NAME = "X_DeleteRecordSchedule";
    public RecordScheduleId body = null;

    @Override
    public String getArguments() {
        StringBuilder sb = new StringBuilder();
        // An unset body gives an empty argument string, not an exception.
        if(Objects.nonNull(body)) sb.append(body.toXml());
        return sb.toString();
    }

    @Override
    public RequestKind getServiceInfo() { return KIND; }

    @Override
    public String getActionName() {
        return NAME;
    }

    public void setBody(RecordScheduleId value) { body = value; }
}
