/*
 * Wraps one contributor-detail lookup as a DradaTecApi request typed to Contributor. The
 * constructor fixes the four query values, and doRequest passes them unchanged to the video
 * contributor resource's getDetail on the inherited accessor.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ContributorDetailApi extends DradaTecApi<Contributor> {

    final public String contributorId;

    final public String detailId;

    final public LanguageType language;

    final public CountryType country;

    public ContributorDetailApi(final String contributorId, final String detailId, final LanguageType language, final CountryType country) {
        this.contributorId = contributorId;
        this.detailId = detailId;
        this.language = language;
        this.country = country;
    }

    @Override
    public Contributor doRequest() {
        // Arguments go in the order contributor id, detail id, language, country; swapping the two
        // id strings would still compile.
        return getAccessor().getVideoContributorResource().getDetail(contributorId, detailId, language, country);
    }

}
