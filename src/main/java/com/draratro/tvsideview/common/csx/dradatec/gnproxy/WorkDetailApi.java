/*
 * Wraps one work-detail lookup as a DradaTecApi request typed to Work. It holds a work id, a
 * service id, a language and a country, all fixed at construction.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class WorkDetailApi extends DradaTecApi<Work> {

    final public String workId;

    final public String serviceId;

    final public LanguageType language;

    final public CountryType country;

    public WorkDetailApi(final String workId, final String serviceId, final LanguageType language, final CountryType country) {
        this.workId = workId;
        this.serviceId = serviceId;
        this.language = language;
        this.country = country;
    }

    @Override
    public Work doRequest() {
        // Forwards all four stored values, in this order, to the work resource's getDetail on the
        // inherited accessor and returns that Work as it is.
        return getAccessor().getWorkResource().getDetail(workId, serviceId, language, country);
    }

}
