package standin.info;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import standin.json.JsonDocumentStandIn;

/**
 * Stand-in for the vendor's information (announcement) config, the information_conf_v2.json that
 * app.update.InformationConfig fetches, and its announcement pages, an outside host. It listens on
 * loopback only and answers every GET with one config: for the country {@link #COUNTRY}, on every
 * OS version, the announcement of version {@link #VERSION}, to be shown (force); the pages of the
 * announcements are under {@link #pagesUrl()}, where it serves the page of its announcement, as
 * app.update.InformationDialogFragment asks for it (the version's folder, the page of the
 * language: {@link #PAGE}, in English), a small HTML page with its title; any other page there
 * answers 404. The app reaches it through {@code InformationConfig.CONFIG_URL} set to
 * {@link #url()}.
 */
public class InformationStandIn extends JsonDocumentStandIn {


    public static final String COUNTRY = "gb";
    public static final long VERSION = 3;
    /** The announcement's page under the pages' address. */
    public static final String PAGE = VERSION + "/en.htm";

    private static final String PAGES_PATH = "/information/pages/";

    @Override
    protected String document() {
        return "{\"base_url\":\"" + pagesUrl() + "\",\"countries\":[{\"country_code\":\"" + COUNTRY
                + "\",\"osVersions\":[{\"minOsVersion\":0,\"version\":" + VERSION + ",\"force\":true}]}]}";
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(PAGES_PATH)) {
            super.answer(exchange);
        } else if (path.equals(PAGES_PATH + PAGE)) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>Announcement " + VERSION
                    + "</title></head><body><h1>Announcement " + VERSION + "</h1>"
                    + "<p>The announcement of version " + VERSION + ".</p></body></html>");
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    public String url() {
        return urlOf("/information/config/android/information_conf_v2.json");
    }

    public String pagesUrl() {
        return urlOf(PAGES_PATH);
    }
}
