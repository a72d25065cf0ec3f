/*
 * Holds a service id, a content type and a content id as Strings, each bounded by the Restriction
 * annotation on its getter. The service id and content id are mandatory, while the content type is
 * optional. The content type shares the upper bound of 128 with the service id, and the content id
 * allows up to 256.
 */
package com.draratro.csx.bda.format.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvDradaTecContentInfo {
    private String serviceId = null;
    private String contentType = null;
    private String contentId = null;

    public TvDradaTecContentInfo() {

    }

    @Restriction(mandatory = true, max = 128L, min = 1L)
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }


    @Restriction(max = 128L, min = 1L)
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }


    @Restriction(mandatory = true, max = 256L, min = 1L)
    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

}
