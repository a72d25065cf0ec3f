/*
 * Builds the X_GetTitleInfoExt2 SOAP action from three optional parts: a TitleId, a Filter and a
 * Format. Callers fill them through the plain setters or the public fields. getArguments
 * concatenates the XML of each part that is set, in the fixed order title, filter, format, and
 * returns an empty string when none is set.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.Filter;
import dlna.metadata.Format;
import dlna.metadata.TitleId;

public class TitleInfoExt2Request implements SoapRequest {

    public static final String REQUEST_NAME = "X_GetTitleInfoExt2";

    /**
     * Passed back by getServiceInfo as this request's RequestKind.
     */
    public static final ServiceTypes VERSION = new ServiceTypes(5);

    public TitleId baseInfo;

    public Filter extraInfo;

    public Format scheduleInfo;

    public TitleInfoExt2Request() {
        this.baseInfo = null;
        this.extraInfo = null;
        this.scheduleInfo = null;
    }

    @Override
    public String getArguments() {
        // The append order sets the argument order. A null part is left out entirely rather than
        // sent as an empty element.
        StringBuilder buffer = new StringBuilder();
        if (baseInfo != null)
            buffer.append(baseInfo.titleIdXml());

        if (extraInfo != null)
            buffer.append(extraInfo.toXml());

        if (scheduleInfo != null)
            buffer.append(scheduleInfo.toXml());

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

    public void setExtraInfo(Filter extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setScheduleInfo(Format scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

    public void setBaseInfo(TitleId baseInfo) {
        this.baseInfo = baseInfo;
    }
}
