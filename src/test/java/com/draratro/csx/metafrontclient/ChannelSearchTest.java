package com.draratro.csx.metafrontclient;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecHttpClient2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.csx.DradaTecServiceStandIn;

/** Search channels by name through the metadata service client. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSearchTest {

    private static final String API_KEY = "test-api-key";

    private final DradaTecServiceStandIn mService = new DradaTecServiceStandIn(API_KEY);

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mService.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        mService.stop();
    }

    private DradaTecAccessor accessor() {
        return new DradaTecAccessor(mContext, mService.baseUrl(), mService.baseUrl(), API_KEY,
                new DradaTecHttpClient2(), null);
    }

    @Test
    public void searchFindsChannelsByName() {
        ResultArray<Channel> result = accessor().getTvChannelService().getChannelSearch("news", LimitType.TEN);

        assertEquals(Integer.valueOf(2), result.total);
        assertEquals("BBC News", result.items.get(0).name);
        assertEquals("ch2", result.items.get(1).id);
        assertEquals("102", result.items.get(1).num);
        // One user: the accessor creates a user id once for the search.
        assertEquals(1, mService.users().size());
    }

    /** A user id the service no longer knows is dropped, a new one created and the call repeated. */
    @Test
    public void unknownUserIdIsRenewed() {
        // The preference file and key must match the ones the client reads its user id from, or
        // the stale id would not be picked up and the renewal path would not run.
        mContext.getSharedPreferences("com.draratro.csx.metafrontclient.UserIdHolder.Preferences",
                Context.MODE_PRIVATE).edit().putString("DradaTecUserID", "stale-user").commit();

        ResultArray<Channel> result = accessor().getTvChannelService().getChannelSearch("disc", LimitType.TEN);

        assertEquals("Discovery", result.items.get(0).name);
        assertEquals(1, mService.users().size());
    }
}
