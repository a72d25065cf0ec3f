package register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.json.ClientInfo;
import app.json.FunctionValue;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.OrbClientPolicy;
import com.draratro.mexi.orb.client.OrbClientSettings;
import com.draratro.mexi.webapi.Status;
import listener.ClientListener;
import mexi.MexiAsyncClient;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.scalar.TvStandIn;

/** Register (pair) with the TV by the PIN it shows, the way the app does. */
@RunWith(RobolectricTestRunner.class)
public class ActRegisterRequestTest {

    /**
     * The success callback adds this marker, so one list can hold either it or a status code.
     */
    private static final String DONE = "done";

    private final TvStandIn mTv = new TvStandIn();
    private final CookieAwareClient mCookies = new CookieAwareClient();
    private ActRegisterRequest mRequest;
    private OrbClientPolicy mPolicyBefore;
    private ClientInfo mInfo;

    @Before
    public void setUp() throws Exception {
        mTv.start();
        // The app's policy: callbacks on the main thread, Base64 for the PIN.
        mPolicyBefore = OrbClientSettings.getPolicy();
        OrbClientSettings.setPolicy(new MexiAsyncClient());
        mRequest = new ActRegisterRequest(URI.create(mTv.baseUrl() + "/accessControl"), mCookies);
        mRequest.connect(null);
        // Polls for up to 60 seconds, idling the main looper between checks. If the transport
        // never opens, setup still goes on, and the later assertions fail instead.
        final long end = System.currentTimeMillis() + 60000;
        while (!mRequest.isTransportOpen() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        mInfo = new ClientInfo();
        mInfo.clientId = "test-client:0001";
        mInfo.nickname = "Test phone";
        mInfo.level = "private";
    }

    @After
    public void tearDown() {
        // The policy is process-wide and the app sets it once (ScalarClient.initOrbFramework): the
        // tests after this one keep the one they had.
        OrbClientSettings.setPolicy(mPolicyBefore);
        mTv.stop();
    }

    @Test
    public void registerWithThePinShownKeepsTheAuthCookie() throws Exception {
        final FunctionValue wol = new FunctionValue();
        wol.function = "WOL";
        wol.value = "yes";

        // A wrong PIN is refused and nothing is registered.
        assertEquals(401, register("0000", wol));
        assertFalse(mTv.isRegistered(mInfo.clientId));

        assertEquals(DONE, register(mTv.getPin(), wol));
        assertTrue(mTv.isRegistered(mInfo.clientId));
        boolean auth = false;
        // Any cookie named auth among those the client kept counts; the OR makes the cookie order
        // irrelevant.
        for (HttpCookie cookie : mCookies.getCookies()) {
            auth |= "auth".equals(cookie.getName());
        }
        assertTrue("no auth cookie kept", auth);
    }

    /**
     * Returns the first answer: DONE on success, the boxed status code on failure, or null if
     * nothing arrives within 60 seconds. The status returned by register is checked at once; the
     * outcome comes later through the listener.
     */
    private Object register(String pin, FunctionValue function) throws InterruptedException {
        final List<Object> answers = new ArrayList<Object>();
        final Status status = mRequest.register(mInfo, new FunctionValue[] {function}, pin, new ClientListener() {
            @Override
            public void onSuccess() {
                answers.add(DONE);
            }

            @Override
            public void handleStatus(int code, String message) {
                answers.add(code);
            }
        });
        assertEquals(Status.OK, status);
        final long end = System.currentTimeMillis() + 60000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers.isEmpty() ? null : answers.get(0);
    }
}
