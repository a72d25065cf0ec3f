/*
 * Checks that the aggregation forwards a second request for a different URL to the wrapped client
 * while the first is still outstanding. The recording client never calls the listener, so the
 * first request stays in flight for the whole test. Shutting the aggregation's executor down and
 * waiting for it lets queued work finish before the URLs are counted.
 */
package jp.obnotia.sscore.http;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Requests through the aggregation reach the wrapped client. */
public class SSCoreHttpAggregationTest {

    /** Records each request it is given and never completes one. */
    private static final class RecordingClient extends SSCoreHttpClient {
        final List<String> urls = new ArrayList<>();

        @Override
        public void cancel() {}

        @Override
        public void request(SSCoreHttpRequest request, OnRequestCompleteListener listener) {
            // URLs are kept in arrival order. The listener is dropped, so no request ever
            // completes.
            urls.add(request.url.toString());
        }
    }

    @Test
    public void requestForAnotherUrlIsSentWhileTheFirstIsInFlight() throws Exception {
        RecordingClient client = new RecordingClient();
        SSCoreHttpAggregation aggregation = new SSCoreHttpAggregation(client);
        SSCoreHttpClient.OnRequestCompleteListener listener = result -> {};

        aggregation.request(new SSCoreHttpRequest.Builder("https://primary.example/config.json").build(), listener);
        aggregation.request(new SSCoreHttpRequest.Builder("https://secondary.example/config.json").build(), listener);
        aggregation.executor.shutdown();
        aggregation.executor.awaitTermination(5, TimeUnit.SECONDS);

        assertEquals(2, client.urls.size());
        assertEquals("https://secondary.example/config.json", client.urls.get(1));
    }
}
