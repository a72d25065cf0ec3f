/*
 * Loads one contributor's detail from the TV contributor resource obtained through getAccessor,
 * passing the stored id, language and country, and returns the Contributor unchanged.
 */
package app.meta.api;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class ContributorDetailApi extends DradaTecApi<Contributor> {
    public final String contributorId;
    public final LanguageType language;
    public final CountryType country;

    public ContributorDetailApi(final String contributorId, final LanguageType language, final CountryType country) {
        this.contributorId = contributorId;
        this.language = language;
        this.country = country;
    }

    @Override
    public Contributor doRequest() {
        // Language and country are forwarded as given; nothing here checks them for null.
        return getAccessor().getTvContributorResource().getDetail(contributorId, language, country);
    }
}
