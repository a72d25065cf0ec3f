package com.draratro.mexi.orb.client.accesscontrol.v1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.orb.client.system.v1_0.SystemClient;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.ActRegisterCallback;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.Capability;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.ClientInfo;
import com.draratro.scalar.webapi.service.system.v1_0.SetPowerStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.Power;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.scalar.TvStandIn;

/** Register (pair) with the TV by the PIN it shows; the session then opens its private APIs. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlClientTest {

    private static final String DONE = "done";

    private final TvStandIn mTv = new TvStandIn();
    private final OrbSharedInfo mSession = new OrbSharedInfo();
    private AccessControlClient mClient;
    private ClientInfo mInfo;

    @Before
    public void setUp() throws Exception {
        mTv.start();
        mClient = new AccessControlClient(URI.create(mTv.baseUrl() + "/accessControl"), mSession, 5000);
        mInfo = new ClientInfo();
        mInfo.clientid = "test-client:0001";
        mInfo.nickname = "Test phone";
        mInfo.level = "private";
    }

    @After
    public void tearDown() {
        mTv.stop();
    }

    @Test
    public void registerWithThePinShownOpensThePrivateApis() throws Exception {
        final Capability wol = new Capability();
        wol.function = "WOL";
        wol.value = "yes";

        // Without the PIN the TV shows it and refuses.
        assertEquals(401, register(null, wol));
        assertFalse(mTv.isRegistered(mInfo.clientid));

        final String basic = "Basic " + Base64.encodeToString((":" + mTv.getPin()).getBytes("UTF-8"), Base64.NO_WRAP);
        assertEquals(DONE, register(Collections.singletonMap("Authorization", basic), wol));
        assertTrue(mTv.isRegistered(mInfo.clientid));

        // The auth cookie of the registration goes with the next call of the same session.
        final SystemClient system = new SystemClient(URI.create(mTv.baseUrl() + "/system"), mSession, 5000);
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);
        final Power off = new Power();
        off.status = false;
        system.setPowerStatus(off, new SetPowerStatusCallback() {
            @Override
            public void returnCb() {
                answers.add(DONE);
            }

            @Override
            public void handleStatus(int code, String message) {
                answers.add(code);
            }
        });
        assertEquals(DONE, answers.poll(5, TimeUnit.SECONDS));
    }

    private Object register(Map<String, String> header, Capability capability) throws InterruptedException {
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(2);
        final ActRegisterCallback callback = new ActRegisterCallback() {
            @Override
            public void returnCb() {
                answers.add(DONE);
            }

            @Override
            public void handleStatus(int code, String message) {
                answers.add(code);
            }
        };
        if (header == null) {
            mClient.actRegister(mInfo, new Capability[] {capability}, callback);
        } else {
            mClient.actRegister(mInfo, new Capability[] {capability}, header, callback);
        }
        return answers.poll(5, TimeUnit.SECONDS);
    }
}
