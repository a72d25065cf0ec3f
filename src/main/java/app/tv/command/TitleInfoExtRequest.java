/*
 * Builds the X_GetTitleInfoExt SOAP action from an optional TitleId, Filter and Format.
 * getArguments joins the XML of whichever parts are set, in the order title, filter, format,
 * skipping nulls. Only the action name and the service kind differ from TitleInfoExt2Request.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.Filter;
import dlna.metadata.Format;
import dlna.metadata.TitleId;

public class TitleInfoExtRequest implements SoapRequest
{
    public static final String REQUEST_NAME = "X_GetTitleInfoExt";

    public static final ServiceTypes VERSION    = new ServiceTypes(2);

    public TitleId baseInfo  = null;
    public Filter extraInfo  = null;
    public Format scheduleInfo = null;

    public TitleInfoExtRequest()
    {
    }
    
    @Override
    public String getArguments()
    {
        // With every part null the arguments are an empty string. Otherwise they are the set
        // parts' XML run together with no separator.
        StringBuilder buffer    = new StringBuilder();
        if (baseInfo != null)
            buffer.append(baseInfo.titleIdXml());

        if(extraInfo != null)
            buffer.append(extraInfo.toXml());

        if(scheduleInfo != null)
            buffer.append(scheduleInfo.toXml());

        return buffer.toString();
    } 
    
    @Override
    public RequestKind getServiceInfo()
    {
       return VERSION;
    }

    @Override
    public String getActionName()
    {
       return REQUEST_NAME;
    }

    public void setExtraInfo(Filter info)
    {
        this.extraInfo = info;
    }

    public void setScheduleInfo(Format info)
    {
        this.scheduleInfo = info;
    }

    public void setBaseInfo(TitleId info)
    {
        this.baseInfo = info;
    }
}
