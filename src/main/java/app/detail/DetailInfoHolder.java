/*
 * Mutable value holder for a content record, a person profile, an id, display title and sub-info
 * strings, an info type and a service. Every field is public and also has a plain getter and
 * setter, and none of them validates or copies what it stores.
 */
package app.detail;

import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.gnproxy.PersonProfile;
import com.draratro.tvsideview.common.unr.ContentInfo;

public class DetailInfoHolder {

    /**
     * Public fields can be written directly, bypassing the setters, so each getter returns
     * whatever was last assigned by either route.
     */
    public ContentInfo contentInfo;
    public PersonProfile proxyInfo;

    public String contentId;
    public String displayTitle;
    public String displaySubInfo;

    public DetailConfig.InfoType infoType;
    public DetailConfig.Service service;

    /**
     * Routes every argument through its setter; displaySubInfo is not a parameter and stays null
     * until setDisplaySubInfo is called.
     */
    public DetailInfoHolder(ContentInfo contentInfo, PersonProfile proxyInfo,
                            String contentId, String displayTitle, DetailConfig.InfoType infoType, DetailConfig.Service service) {
        this.setContentInfo(contentInfo);
        this.setProxyInfo(proxyInfo);
        this.setContentId(contentId);
        this.setDisplayTitle(displayTitle);
        this.setInfoType(infoType);
        this.setService(service);
    }

    /**
     * Leaves every field null so the holder can be filled piecemeal through the setters.
     */
    public DetailInfoHolder() {
    }

    // Getter
    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public PersonProfile getProxyInfo() {
        return proxyInfo;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public DetailConfig.InfoType getInfoType() {
        return infoType;
    }

    public DetailConfig.Service getService() {
        return service;
    }

    public String getDisplaySubInfo() {
        return displaySubInfo;
    }

    // Setter
    public void setContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public void setProxyInfo(PersonProfile proxyInfo) {
        this.proxyInfo = proxyInfo;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public void setInfoType(DetailConfig.InfoType infoType) {
        this.infoType = infoType;
    }

    public void setService(DetailConfig.Service service) {
        this.service = service;
    }

    public void setDisplaySubInfo(String displaySubInfo) {
        this.displaySubInfo = displaySubInfo;
    }

}
