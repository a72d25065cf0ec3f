package com.draratro.tvsideview.common.csx.dradatec2;

import com.draratro.csx.metafrontclient.DradaTecAccessor;
import com.draratro.csx.metafrontclient.DradaTecClientException;
import com.draratro.csx.metafrontclient.DradaTecClientHttpException;
import com.draratro.txp.csx.CsxConfig;

/**
 * Base for one request. Subclasses implement doRequest, and execute converts the client exceptions
 * into DradaTecException.
 */
public abstract class DradaTecApi<T> {

    public static enum HttpMethod {
        GET, PUT, POST, DELETE;

        public static HttpMethod[] all() {
            return new HttpMethod[] {
                GET, PUT, POST, DELETE
            };
        }
    };

    /**
     * Read once when the class loads, so later changes in CsxConfig are not seen here.
     */
    public static final String BASE_ENDPOINT = CsxConfig.getBaseEndPoint();
    public static final String KDS_BASE_ENDPOINT = CsxConfig.getKdsBaseEndPoint();
    public static final String SEARCH_API_KEY = CsxConfig.getSearchApiKey();

    /**
     * Constructor
     */
    public DradaTecApi() {
        // Field initializers run before the constructor body, so httpClient already exists and the
        // accessor gets the same client that executeWithTimeout configures.
        accessor = new DradaTecAccessor(CsxConfig.getAppContext(),
                DradaTecApi.BASE_ENDPOINT,
                DradaTecApi.KDS_BASE_ENDPOINT,
                DradaTecApi.SEARCH_API_KEY,
                httpClient,
                new ChannelListUpdater());
    }

    /**
     * Returns a accessor
     * @return accessor
     */
    public DradaTecAccessor getAccessor() {
        return accessor;
    }

    /**
     * Execute request and returns response
     * @return request response
     * @throws DradaTecException thrown when error occured
     */
    public T execute() throws DradaTecException {
        // The internal exception extends DradaTecClientException and must be caught first so its
        // HTTP response drives the error code. Listed later, its catch would not compile.
        try {
            return doRequest();
        } catch (DradaTecHttpClientInternalException e) {
            throw new DradaTecException(e);
        } catch (DradaTecClientException e) {
            final String message = e.getMessage();
            throw new DradaTecException(e);
        } catch (DradaTecClientHttpException e) {
            final String message = e.getMessage();
            throw new DradaTecException(e);
        }
    }

    public T executeWithTimeout(int timeoutMillis) throws DradaTecException {
        // The timeout stays on this api's client, so later execute calls on the same instance use
        // it too.
        httpClient.setTimeoutMillis(timeoutMillis);
        return execute();
    }

    public DradaTecHttpClient2 getHttpClient() {
        return httpClient;
    }

    public abstract T doRequest();

    public final DradaTecHttpClient2 httpClient = new DradaTecHttpClient2();
    public final DradaTecAccessor accessor;
}
