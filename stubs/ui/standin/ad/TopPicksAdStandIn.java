package standin.ad;

import standin.json.JsonDocumentStandIn;

/**
 * Stand-in for the vendor's top picks ad list (the ad_Android.json that ConfigFetcher fetches),
 * an outside host. It listens on loopback only and answers every GET with one list: a banner of
 * the ad network (type "adgen", ad-type "banner") under the location id {@link #TOP_AD_ID} at the
 * head of the top tab and of the genre tab of the metadata stand-in's "Popular" video service
 * ({@link #POPULAR_SERVICE_ID}), and no section or ranking ads. The app reaches it through
 * {@code ConfigFetcher.AD_URL} set to {@link #url()}.
 */
public class TopPicksAdStandIn extends JsonDocumentStandIn {


    public static final String TOP_AD_ID = "standin-top-ad";

    /** The video service of the "Popular" tab of standin.csx.DradaTecServiceStandIn. */
    public static final String POPULAR_SERVICE_ID = "service://standin/vod?type=popular";

    private static final String TOP_AD = "{\"adid\":\"" + TOP_AD_ID + "\",\"type\":\"adgen\",\"ad-type\":\"banner\"}";

    private static final String AD_LIST = "{\"top\":{\"top-ad\":" + TOP_AD + "},\"genre\":[{\"id\":\""
            + POPULAR_SERVICE_ID + "\",\"top-ad\":" + TOP_AD + "}]}";

    @Override
    protected String document() {
        return AD_LIST;
    }

    public String url() {
        return urlOf("/companion/toppicks/ad_Android.json");
    }
}
