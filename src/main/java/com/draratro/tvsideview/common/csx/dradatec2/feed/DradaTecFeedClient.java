/*
 * Fetches feed data from the meta service. fetchNewSeasons builds a SeasonFeedRequest for the one
 * supplier and feed name pair in FeedType, adds the default country, the current language and the
 * top-picks client id, and executes it. fetchFeed issues a GET through DradaTecUrlApi on a URL the
 * caller supplies. Both methods throw DradaTecException with InvalidParameter on empty input
 * before they build a request object.
 */
package com.draratro.tvsideview.common.csx.dradatec2.feed;

import android.text.TextUtils;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.sakiroku.Season;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecClientId;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUrlApi;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.txp.csx.dradatec.Response;

import dial.devices.DialDeviceInfo;

import java.util.List;
import java.util.Map;

public class DradaTecFeedClient {

    public static final String TAG = "DradaTecFeedClient";

    public static final String KADOKAWA_SUPPLIER = "kadokawa";

    /**
     * Each constant pairs a supplier with a feed name, and fetchNewSeasons sends both as the first
     * two request parameters.
     */
    public enum FeedType {
        KADOKAWA(KADOKAWA_SUPPLIER, "new-season");

        FeedType(String supplier, String feedName) {
            mSupplier = supplier;
            mFeedName = feedName;
        }

        private String mSupplier;

        private String mFeedName;

        /**
         * A new array is built on each call, so a caller that changes it does not affect other
         * callers.
         */
        public static FeedType[] allTypes() {
            return new FeedType[] {KADOKAWA};
        }

        public String getFeedName() {
            return mFeedName;
        }

        public String getSupplier() {
            return mSupplier;
        }
    }

    public ResultArray<Season> fetchNewSeasons(List<String> contentIds, String donlyContext) throws DradaTecException {

        String csvContentIds = DradaTecUtils.joinNonEmpty(contentIds);
        // If joining the ids yields a null or empty string, no request is made and
        // InvalidParameter is thrown.
        if (TextUtils.isEmpty(csvContentIds)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        FeedType target = FeedType.KADOKAWA;

        CountryType country = DradaTecUtils.defaultCountry();
        LanguageType language = DradaTecUtils.currentLanguage();
        // This can throw ApplicationException when no app context is set or the version lookup
        // fails, which the caller receives as the same DradaTecException type that a failed
        // request raises.
        String clientId = DradaTecClientId.topPicksClientId();

        // 604800 is the cache time in seconds, 7 × 86400, one week, and true turns caching on; the
        // fields string names the three season fields requested, and donlyContext is sent as the
        // context id.
        SeasonFeedRequest request = new SeasonFeedRequest(target.getSupplier(),
                                                          target.getFeedName(),
                                                          language,
                                                          country,
                                                          donlyContext,
                                                          "seasonDescription,seasonContributorName,seasonContributorOrder",
                                                          csvContentIds,
                                                          604800,
                                                          true,
                                                          clientId);
        return request.execute();
    }

    public ResultArray<Work> fetchFeed(String feedUri, List<DialDeviceInfo> dialDevices, Map<String,String> otherParameters) throws DradaTecException {
        // A null or empty feedUri is refused with InvalidParameter before any request is built.
        if (TextUtils.isEmpty(feedUri)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        if ((dialDevices == null || dialDevices.size() == 0) &&
            (otherParameters == null || otherParameters.size() == 0)) {
            DradaTecApi<ResultArray<Work>> req = new DradaTecUrlApi<ResultArray<Work>>(
                    DradaTecApi.HttpMethod.GET,
                    feedUri,
                    null,
                    new ResultArray[0]);

            return req.execute();
        }

        DradaTecApi<ResultArray<Work>> req = new DradaTecUrlApi<ResultArray<Work>>(
                DradaTecApi.HttpMethod.GET,
                feedUri,
                null,
                new ResultArray[0]);

        return req.execute();
    }
}
