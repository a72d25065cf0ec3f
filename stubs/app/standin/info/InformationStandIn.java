package standin.info;

import standin.json.JsonDocumentStandIn;

/**
 * Stand-in for the vendor's information (announcement) config, the information_conf_v2.json that
 * app.update.InformationConfig fetches, an outside host. It listens on loopback only and answers
 * every GET with one config: for the country {@link #COUNTRY}, on every OS version, the
 * announcement of version {@link #VERSION}, to be shown (force); the pages of the announcements are under {@link #pagesUrl()}
 * (which it does not serve). The app reaches it through {@code InformationConfig.CONFIG_URL} set to
 * {@link #url()}.
 */
public class InformationStandIn extends JsonDocumentStandIn {


    public static final String COUNTRY = "gb";
    public static final long VERSION = 3;

    @Override
    protected String document() {
        return "{\"base_url\":\"" + pagesUrl() + "\",\"countries\":[{\"country_code\":\"" + COUNTRY
                + "\",\"osVersions\":[{\"minOsVersion\":0,\"version\":" + VERSION + ",\"force\":true}]}]}";
    }

    public String url() {
        return urlOf("/information/config/android/information_conf_v2.json");
    }

    public String pagesUrl() {
        return urlOf("/information/pages/");
    }
}
