/*
 * Holds every parameter of a new-season feed call as a DradaTecApi request. The constructor copies
 * its ten arguments into final fields, and doRequest passes them, in the same order, to
 * feedNewSeason on the feed service taken from getAccessor(), returning that result unchanged.
 */
package com.draratro.tvsideview.common.csx.dradatec2.feed;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.sakiroku.Season;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

public class SeasonFeedRequest extends DradaTecApi<ResultArray<Season>> {

    public final String supplier;
    public final String feedName;
    public final LanguageType language;
    public final CountryType country;
    public final String contextId;
    public final String fields;
    public final String ids;
    /**
     * Boxed, so it can hold null, and it is handed to the service as is.
     */
    public final Integer cacheSeconds;
    public final boolean cacheEnabled;
    public final String clientId;

    public SeasonFeedRequest(
            String supplier,
            String feedName,
            LanguageType language,
            CountryType country,
            String contextId,
            String fields,
            String ids,
            Integer cacheSeconds,
            boolean cacheEnabled,
            String clientId
            ) {
        this.supplier = supplier;
        this.feedName = feedName;
        this.language = language;
        this.country = country;
        this.contextId = contextId;
        this.fields = fields;
        this.ids = ids;
        this.cacheSeconds = cacheSeconds;
        this.cacheEnabled = cacheEnabled;
        this.clientId = clientId;
    }

    @Override
    public ResultArray<Season> doRequest() {
        // The argument order must match feedNewSeason; six of the values are Strings, so swapping
        // two of them, such as supplier and feedName, still compiles but sends wrong values.
        return getAccessor().getFeedService().feedNewSeason(
                supplier,
                feedName,
                language,
                country,
                contextId,
                fields,
                ids,
                cacheSeconds,
                cacheEnabled,
                clientId
        );
    }
}
