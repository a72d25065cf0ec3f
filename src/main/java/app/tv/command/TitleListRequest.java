/*
 * Builds the X_GetTitleList SOAP action from five optional parts: SearchCriteria, Filter,
 * StartingIndex, RequestedCount and SortCriteria. getArguments appends each part that is set in
 * that order, using getFormattedCount for the RequestedCount and toXml for the others, and leaves
 * out nulls. It matches TitleList2Request apart from the action name and the service kind.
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

public class TitleListRequest implements SoapRequest {
    public static final String REQUEST_NAME = "X_GetTitleList";

    /**
     * Passed back by getServiceInfo as this request's RequestKind.
     */
    public static final ServiceTypes VERSION = new ServiceTypes(1);

    public SearchCriteria filterInfo;

    public Filter extraInfo;

    public StartingIndex sortInfo;

    public RequestedCount channelInfo;

    public SortCriteria listSettings;

    public TitleListRequest() {
        filterInfo = null;
        extraInfo = null;
        sortInfo = null;
        channelInfo = null;
        listSettings = null;
    }

    @Override
    public String getArguments() {
        // The output is the set parts' text joined without separators. For example only a
        // SearchCriteria and a SortCriteria yield their two XML fragments back to back.
        StringBuilder buffer = new StringBuilder();

        if (filterInfo != null)
            buffer.append(filterInfo.toXml());

        if (extraInfo != null)
            buffer.append(extraInfo.toXml());

        if (sortInfo != null)
            buffer.append(sortInfo.toXml());

        // The count goes in through getFormattedCount, not toXml.
        if (channelInfo != null)
            buffer.append(channelInfo.getFormattedCount());

        if (listSettings != null)
            buffer.append(listSettings.toXml());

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

    public void setExtraInfo(Filter info) {
        this.extraInfo = info;
    }

    public void setChannelInfo(RequestedCount info) {
        this.channelInfo = info;
    }

    public void setFilterInfo(SearchCriteria info) {
        this.filterInfo = info;
    }

    public void setListSettings(SortCriteria info) {
        this.listSettings = info;
    }

    public void setSortInfo(StartingIndex info) {
        this.sortInfo = info;
    }
}
