package com.draratro.txp.data.program;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.data.EpgResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.csx.DradaTecServiceStandIn;

/** The guide's program store: slots load from the metadata service once, then from its cache. */
@RunWith(RobolectricTestRunner.class)
public class ProgramCsxDaoTest {

    /**
     * One hour in milliseconds, used to round the current time to whole hours.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * The listener posts each result here and fetch polls for it, so an asynchronous callback
     * becomes a blocking call; if none arrives within 60 seconds fetch returns null.
     */
    private final BlockingQueue<Object[]> mResults = new ArrayBlockingQueue<>(4);
    private DradaTecServiceStandIn mService;
    private ProgramCsxDao mDao;

    @Before
    public void setUp() throws Exception {
        mService = DradaTecServiceStandIn.shared();
        CsxConfig.setBaseEndPoint(mService.baseUrl());
        CsxConfig.setSearchApiKey(DradaTecServiceStandIn.SHARED_API_KEY);
        Context app = RuntimeEnvironment.getApplication();
        mDao = new ProgramCsxDao(app, true);
    }

    private Object[] fetch(ProgramDaoRequest request) throws InterruptedException {
        mDao.fetchProgramList(request, new OnProgramListListener() {
            @Override
            public void onFetched(EpgResponse response, List<EpgProgram> programs) {
                mResults.add(new Object[] {response.getResponseCode(), programs});
            }
        });
        return mResults.poll(60, TimeUnit.SECONDS);
    }

    @Test
    public void aLoadedSlotComesFromTheCacheTheSecondTime() throws Exception {
        // The start of the next whole hour: integer division drops the part hour, so at 10:20 the
        // start is 11:00.
        long start = (System.currentTimeMillis() / HOUR + 1) * HOUR;
        ProgramDaoRequest request = new ProgramDaoRequest(Arrays.asList("ch3", "ch4"), start, 2 * 3600);
        // (counted for these channels alone: a guide an earlier test left loading may ask for its own)
        int asked = mService.gridRequests("ch3,ch4");

        Object[] first = fetch(request);
        assertEquals(EpgResponse.EpgResponseCode.Success, first[0]);
        List<EpgProgram> programs = (List<EpgProgram>) first[1];
        assertEquals(4, programs.size());
        // Both channels are asked in one grid request, so the count rises by exactly one.
        assertEquals(asked + 1, mService.gridRequests("ch3,ch4"));

        // A new but equal request object still hits the cache, and the unchanged count shows no
        // second request was made.
        Object[] second = fetch(new ProgramDaoRequest(Arrays.asList("ch3", "ch4"), start, 2 * 3600));
        assertEquals(EpgResponse.EpgResponseCode.Success, second[0]);
        assertEquals(4, ((List<EpgProgram>) second[1]).size());
        assertEquals(asked + 1, mService.gridRequests("ch3,ch4"));
    }

    @Test
    public void afterAllChannelsAreSyncedASlotIsLoadedAgain() throws Exception {
        long start = (System.currentTimeMillis() / HOUR + 1) * HOUR;
        int asked = mService.gridRequests("ch3,ch4");
        assertEquals(EpgResponse.EpgResponseCode.Success,
                fetch(new ProgramDaoRequest(Arrays.asList("ch3", "ch4"), start, 2 * 3600))[0]);
        assertEquals(asked + 1, mService.gridRequests("ch3,ch4"));

        // The broadcast with this action invalidates the cached slots; idling the main looper
        // delivers it before the next fetch.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED"));
        shadowOf(Looper.getMainLooper()).idle();

        Object[] again = fetch(new ProgramDaoRequest(Arrays.asList("ch3", "ch4"), start, 2 * 3600));
        assertEquals(EpgResponse.EpgResponseCode.Success, again[0]);
        // The same slot now costs a second grid request.
        assertEquals(asked + 2, mService.gridRequests("ch3,ch4"));
    }

    @Test
    public void withoutANetworkNothingIsAskedAndTheLoadFails() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow now reports no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int asked = mService.gridRequests("ch1");

        // The start here is the current whole hour, at 10:20 it is 10:00.
        Object[] result = fetch(new ProgramDaoRequest(Arrays.asList("ch1"), System.currentTimeMillis() / HOUR * HOUR, 3600));

        assertEquals(EpgResponse.EpgResponseCode.NetworkError, result[0]);
        // The count is unchanged, so the DAO reports NetworkError before asking the service.
        assertEquals(asked, mService.gridRequests("ch1"));
    }
}
