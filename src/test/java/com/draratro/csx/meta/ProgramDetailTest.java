/*
 * Calls the TV program service's program detail through a DradaTecAccessor pointed at a loopback
 * server, and checks both the request and the parsed answer. The server answers
 * /rest/user/create.json with a user id. Every other path gets one program detail item, and the
 * server records that request's URI and its API key and user id headers. This shows the created
 * user id being sent on the detail call, the ids and times going into the query, and the answer's
 * fields landing on Program.
 */
package com.draratro.csx.meta;

import static org.junit.Assert.assertEquals;

import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.metafrontclient.DradaTecAccessor;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecHttpClient2;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Program details through the metadata client: the service call becomes a request, the answer a Program. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest {

    private static final String API_KEY = "test-api-key";

    private final Map<String, String> mSeen = new ConcurrentHashMap<>();
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // The path without its query decides which answer is sent.
            String path = exchange.getRequestURI().getPath();
            String body;
            if (path.equals("/rest/user/create.json")) {
                body = "{\"id\":\"user-1\"}";
            } else {
                mSeen.put("uri", exchange.getRequestURI().toString());
                mSeen.put("apiKey", String.valueOf(exchange.getRequestHeaders().getFirst("X-API-Key")));
                // The detail call is expected to carry the id from the creation answer, user-1.
                mSeen.put("user", String.valueOf(exchange.getRequestHeaders().getFirst("X-DradaTec-User-ID")));
                body = "{\"name\":\"program_detail\",\"offset\":0,\"total\":1,\"items\":[{\"domain\":\"Program\","
                        + "\"id\":\"p1\",\"name\":\"Evening News\",\"subtitle\":\"Late edition\","
                        + "\"airings\":[{\"channelId\":\"ch1\",\"programId\":\"p1\"}]}]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void programDetailSendsIdsAndParsesPrograms() {
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // Both base URLs are the same, so user creation and service calls reach this one server.
        DradaTecAccessor accessor = new DradaTecAccessor(RuntimeEnvironment.getApplication(), base, base,
                API_KEY, new DradaTecHttpClient2(), null);

        // The third argument is null, and the query is then checked to hold no channel_list_ids.
        ResultArray<Program> result = accessor.getTvProgramService()
                .getProgramDetail("p1", "ch1", null, "1700000100", "3600");

        String uri = mSeen.get("uri");
        // Only the path before '?' is compared, and each parameter is checked on its own, since
        // the parameter order is not fixed.
        assertEquals("/service/tv/program_detail.json", uri.substring(0, uri.indexOf('?')));
        assertEquals(true, uri.contains("program_ids=p1"));
        assertEquals(true, uri.contains("channels=ch1"));
        assertEquals(true, uri.contains("starttime=1700000100"));
        assertEquals(true, uri.contains("duration=3600"));
        assertEquals(false, uri.contains("channel_list_ids"));
        assertEquals(API_KEY, mSeen.get("apiKey"));
        assertEquals("user-1", mSeen.get("user"));

        // total is a boxed Integer, so it is compared with Integer.valueOf(1).
        assertEquals(Integer.valueOf(1), result.total);
        Program program = result.items.get(0);
        assertEquals("p1", program.id);
        assertEquals("Evening News", program.name);
        assertEquals("Late edition", program.subtitle);
        assertEquals("ch1", program.airings.get(0).channelId);
    }
}
