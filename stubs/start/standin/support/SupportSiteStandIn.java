package standin.support;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.json.JsonDocumentStandIn;

/**
 * Stand-in for the vendor's support site, an outside host, with the agreement pages the app shows
 * (AboutSettingsUtils.getAgreementUrl). It listens on loopback only and holds, in English, the
 * end user licence agreement (eula), the privacy policy (pp) and both together (eulapp), each for
 * Japan (jp), for all other countries (default) and, for eula and eulapp, for the United States
 * (us), in the confirm and the content folder
 * ({@code /5/app/policies/{folder}/{type}/{region}/{type}_en.htm}), one small HTML page each with
 * its title. Any other path answers 404. The app reaches it through
 * {@code AboutSettingsUtils.SUPPORT_URL} set to {@link #url()}.
 */
public class SupportSiteStandIn extends JsonDocumentStandIn {

    /** Each agreement: its name in the paths, its title, the regions it is held for. */
    private static final String[][] TYPES = {
            {"eula", "End User License Agreement", "jp", "us", "default"},
            {"pp", "Privacy Policy", "jp", "default"},
            {"eulapp", "End User License Agreement and Privacy Policy", "jp", "us", "default"}};

    /** The pages it holds, by path. */
    private final Map<String, String> mPages = new HashMap<>();

    public SupportSiteStandIn() {
        for (String folder : new String[] {"confirm", "content"}) {
            for (String[] type : TYPES) {
                for (int i = 2; i < type.length; i++) {
                    mPages.put("/5/app/policies/" + folder + "/" + type[0] + "/" + type[i] + "/" + type[0] + "_en.htm",
                            "<!DOCTYPE html><html><head><title>" + type[1] + "</title></head><body><h1>" + type[1]
                                    + "</h1><p>Region: " + type[i] + ".</p></body></html>");
                }
            }
        }
    }

    /** The site has no JSON document: {@link #answer} serves its pages. */
    @Override
    protected String document() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String page = mPages.get(exchange.getRequestURI().getPath());
        if (page != null) {
            send(exchange, 200, "text/html; charset=utf-8", page);
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** The site's base address, which the agreement paths follow. */
    public String url() {
        return urlOf("/5/app");
    }
}
