/*
 * Ad group for the top screen: beyond the inherited top ad it holds "section-ad" entries and
 * returns the first supported one whose id equals a section id, given directly or as a Service's
 * id.
 */
package com.draratro.tvsideview.common.backoffice.toppicksad;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.draratro.csx.meta.entity.service.response.Service;

public class Top extends AdContainer {

    @JsonProperty("section-ad")
    private Ad[] sectionAds;

    public Ad getSectionAdBy(String id) {
        if (id == null || sectionAds == null) {
            return null;
        }

        for (Ad sectionAd : sectionAds) {
            if (sectionAd.id != null
                    && sectionAd.id.equals(id)
                    && sectionAd.isSupported()) {

                return sectionAd;
            }
        }

        return null;
    }

    public Ad getSectionAdBy(Service service) {
        if (service == null) {
            return null;
        }

        return getSectionAdBy(service.id);
    }
}
