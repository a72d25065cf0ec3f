/*
 * Supplies a TitleId as the argument of the X_DeleteTitle action, plus its name and KIND, through
 * the SoapRequest methods.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.TitleId;

import java.util.Objects;

public class DeleteTitleRequest
        implements SoapRequest {
    public final static String NAME = "X_DeleteTitle";
    public static final ServiceTypes KIND = new ServiceTypes(1);

    public TitleId body = null;

    @Override
    public String getArguments() {
        StringBuilder sb = new StringBuilder();
        // The title id is serialised with titleIdXml. A null body gives empty arguments.
        if(Objects.nonNull(body)) sb.append(body.titleIdXml());
        return sb.toString();
    }

    @Override
    public RequestKind getServiceInfo() { return KIND; }

    @Override
    public String getActionName() {
        return NAME;
    }

    public void setBody(TitleId value) { body = value; }
}
