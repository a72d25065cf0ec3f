/*
 * Runs SystemClient calls against a local TV service, mTv, and checks which callback each answer
 * reaches. getSystemInformation should deliver a parsed SystemInformation to returnCb, and a
 * method the service lacks should deliver its error code to handleStatus. Both callbacks put their
 * argument in one queue, so a test polls once and the item's type shows which path ran. setUp
 * starts the service, saves the process-wide policy and swaps in a fresh OrbClientPolicy, then
 * builds the client on the service's /system URL. tearDown restores the old policy and stops the
 * service.
 */
package com.draratro.mexi.orb.client.system.v1_0;

import static org.junit.Assert.assertEquals;

import com.draratro.mexi.orb.client.OrbClientPolicy;
import com.draratro.mexi.orb.client.OrbClientSettings;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.system.v1_0.GetSystemInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetWolModeCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemInformation;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.WolMode;

import java.net.URI;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.scalar.TvStandIn;

/** Call an API of the TV and parse its answer. */
@RunWith(RobolectricTestRunner.class)
public class SystemClientTest {

    private final TvStandIn mTv = new TvStandIn();
    private SystemClient mClient;
    /**
     * The policy set before this test; tearDown restores it because OrbClientSettings holds it for
     * the whole process.
     */
    private OrbClientPolicy mPolicyBefore;

    @Before
    public void setUp() throws Exception {
        mTv.start();
        // The library's own policy (callbacks on the client's thread), whatever an earlier test of
        // this process left set.
        mPolicyBefore = OrbClientSettings.getPolicy();
        OrbClientSettings.setPolicy(new OrbClientPolicy());
        mClient = new SystemClient(URI.create(mTv.baseUrl() + "/system"), new OrbSharedInfo(), 5000);
    }

    @After
    public void tearDown() {
        OrbClientSettings.setPolicy(mPolicyBefore);
        mTv.stop();
    }

    @Test
    public void systemInformationIsParsedFromTheAnswer() throws Exception {
        // Capacity 2 holds both a result and a status if the client reports both; add would throw
        // if a third item came.
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);
        final int status = mClient.getSystemInformation(new GetSystemInformationCallback() {
            @Override
            public void returnCb(SystemInformation info) {
                answers.add(info);
            }

            @Override
            public void handleStatus(int code, String message) {
                answers.add(code);
            }
        });
        // The returned int is checked apart from the answer, which arrives later through the
        // queue.
        assertEquals(Status.OK.toInt(), status);

        // If handleStatus ran instead, the queue holds an Integer and the cast throws
        // ClassCastException; after a timeout poll returns null and the field read fails.
        final SystemInformation info = (SystemInformation) answers.poll(60, TimeUnit.SECONDS);
        assertEquals(TvStandIn.MODEL, info.model);
        assertEquals(TvStandIn.FRIENDLY_NAME, info.name);
        assertEquals("TV", info.product);
    }

    @Test
    public void anErrorAnswerReachesTheCallbackAsItsCode() throws Exception {
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);
        // Only the code queued by handleStatus is checked here, not the returned status.
        mClient.getWolMode(new GetWolModeCallback() {
            @Override
            public void returnCb(WolMode mode) {
                answers.add(mode);
            }

            @Override
            public void handleStatus(int code, String message) {
                // The code is boxed to an Integer when added, and the assertion below compares it
                // with 12; a returnCb call would queue a WolMode and fail it.
                answers.add(code);
            }
        });

        // The stand-in has no getWolMode: it answers "error": [12, "getWolMode"].
        assertEquals(12, answers.poll(60, TimeUnit.SECONDS));
    }
}
