/*
 * Builds the channel-matching request against the TV channel service. A GET passes the query and
 * country to the service as separate arguments. Any other method sets the form Content-Type header
 * on the HTTP client and sends a single form-encoded body string instead.
 * ChannelRepository.matchChannels constructs this request with POST, so it takes the body path.
 */
package app.dradatec.channel;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.service.tv.TvChannelService;
import com.draratro.csx.metafrontclient.DradaTecClientException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChannelMatchingApi extends DradaTecApi<ResultArray<Channel>> {

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    public static final String KEY_CHANNEL_URLS = "channel_urls";
    public static final String KEY_COUNTRY = "country";

    /**
     * Immutable request inputs, set once in the constructor and read by doRequest when the request
     * runs.
     */
    public final HttpMethod method;
    public final String query;
    public final CountryType country;

    public ChannelMatchingApi(final HttpMethod method, final String query, final CountryType country) {
        this.method = method;
        this.query = query;
        this.country = country;
    }

    @Override
    public ResultArray<Channel> doRequest() {

        final TvChannelService service = getAccessor().getTvChannelService();
        if (method == HttpMethod.GET) {
            return service.getChannelMatching(query, country);
        }

        // POSTの場合はフォーム形式のボディで送信する
        getHttpClient().addRequestField(CONTENT_TYPE, FORM_CONTENT_TYPE);

        try {
            final String key = URLEncoder.encode(KEY_CHANNEL_URLS, "utf-8");
            final String value = URLEncoder.encode(query, "utf-8");
            String countryKey = null;
            String countryValue = null;
            // A null country leaves both country pieces null, so the country pair is left out of
            // the body.
            if (country != null) {
                countryKey = URLEncoder.encode(KEY_COUNTRY, "utf-8");
                countryValue = URLEncoder.encode(country.getAlpha3Upper(), "utf-8");
            }
            final StringBuilder stringBuilder = new StringBuilder();
            // The body is channel_urls=<value>, plus &country=<code> when a country was given. For
            // example, a query of "a b" with no country becomes channel_urls=a+b.
            stringBuilder.append(key).append("=").append(value);
            if (countryValue != null) {
                stringBuilder.append("&").append(countryKey).append("=").append(countryValue);
            }
            return service.getChannelMatching(stringBuilder.toString());

        } catch (final UnsupportedEncodingException e) {
            // UTF-8 is a required JVM charset, but the checked exception still has to be handled.
            // doRequest declares no checked exceptions, so it is rethrown as
            // DradaTecClientException.
            throw new DradaTecClientException(e);
        }
    }
}
