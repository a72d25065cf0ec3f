/*
 * Builds the X_GetTitleList2 SOAP action from five optional parts: a SearchCriteria, a Filter, a
 * StartingIndex, a RequestedCount and a SortCriteria. Callers set them through the setters or the
 * public fields. getArguments appends each part that is set in that fixed order and skips nulls.
 * The RequestedCount contributes its getFormattedCount output, while every other part contributes
 * toXml. With nothing set the arguments are empty.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.Filter;
import dlna.metadata.RequestedCount;
import dlna.metadata.SearchCriteria;
import dlna.metadata.SortCriteria;
import dlna.metadata.StartingIndex;

public class TitleList2Request implements SoapRequest
{
    public static final String REQUEST_NAME = "X_GetTitleList2";

    public static final ServiceTypes VERSION    = new ServiceTypes(5);

    /**
     * The field names do not follow the types they hold. For example channelInfo carries the
     * RequestedCount, so go by the types when filling a request.
     */
    public SearchCriteria filterInfo  = null;
    public Filter extraInfo  = null;
    public StartingIndex sortInfo    = null;
    public RequestedCount channelInfo  = null;
    public SortCriteria listSettings = null;

    public TitleList2Request()
    {
    }
    
    @Override
    public String getArguments()
    {
        // The append order decides argument order in the SOAP body. Moving a block changes what
        // the receiver sees first.
        StringBuilder buffer    = new StringBuilder();
        
        if (filterInfo != null)
            buffer.append(filterInfo.toXml());

        if(extraInfo != null)
            buffer.append(extraInfo.toXml());
        
        if(sortInfo != null)
            buffer.append(sortInfo.toXml());
        
        // RequestedCount is written through getFormattedCount rather than toXml, unlike every
        // other part.
        if(channelInfo != null)
            buffer.append(channelInfo.getFormattedCount());
        
        if(listSettings != null)
            buffer.append(listSettings.toXml());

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

    public void setChannelInfo(RequestedCount info)
    {
        this.channelInfo = info;
    }

    public void setFilterInfo(SearchCriteria info)
    {
        this.filterInfo = info;
    }

    public void setListSettings(SortCriteria info)
    {
        this.listSettings = info;
    }

    public void setSortInfo(StartingIndex info)
    {
        this.sortInfo = info;
    }
}
