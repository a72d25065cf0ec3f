/*
 * Builds the X_GetTitleInfo SOAP action with a single optional TitleId. getArguments returns that
 * id's XML, or an empty string when none is set. getServiceInfo and getActionName report the fixed
 * service kind and action name.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.TitleId;

public class TitleInfoRequest implements SoapRequest {

    public static final String REQUEST_NAME = "X_GetTitleInfo";

    public static final ServiceTypes VERSION = new ServiceTypes(2);

    public TitleId baseInfo;

    public TitleInfoRequest() {
        this.baseInfo = null;
    }

    @Override
    public String getArguments() {
        StringBuilder buffer = new StringBuilder();

        // With no TitleId the request goes out with no arguments at all.
        if (baseInfo != null)
            buffer.append(baseInfo.titleIdXml());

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

    public void setBaseInfo(TitleId info) {
        this.baseInfo = info;
    }
}
