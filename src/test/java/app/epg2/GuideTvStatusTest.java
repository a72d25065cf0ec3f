package app.epg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import app.channel.impl.ChannelDaoProvider;
import app.epg.paint.EpgSurfaceView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.parts.NowWatchingBar;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.program.EpgProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import standin.scalar.TvStandIn;

/**
 * The guide's TV status: with the registered TV as the guide's device, the guide follows what the
 * TV shows (its scalar client's playing content) and its now-watching bar names the program on air.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTvStatusTest {

    private final TvStandIn mTv = new TvStandIn();

    @After
    public void tearDown() {
        mTv.stop();
    }

    /** Opens the guide with the registered TV as its device, the TV showing the second channel; gives the bar. */
    private View openGuideWithTheTv() throws Exception {
        GuideFunctionTest.prepareGuide();
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // the stored channels with their broadcast services, as the channel setup stores them
        EpgChannelList channels = new EpgChannelList();
        for (String id : new String[] {"ch1", "ch2"}) {
            EpgChannel channel = new EpgChannel(id);
            channel.setFavorite(true);
            channel.setSignal("dvbt://9018.4165.4" + id.charAt(2) + "/" + id);
            channels.add(channel);
        }
        ((ChannelCsxDao) ChannelDaoProvider.getInstance(app).getDefaultDao()).createCache(channels);
        // This URI has the same triplet 9018.4165.42 and service name ch2 as the second channel's
        // signal above, which ties what the TV plays to a stored channel.
        mTv.watch("tv:dvbt?trip=9018.4165.42&srvName=ch2", "ch2");
        mTv.start();
        // The TV is already playing ch2 when it starts; its device record supplies the uuid saved
        // below.
        DeviceRecord tv = RegisteredTv.found(mTv);
        new LastControlDeviceStore(app).saveDeviceForType(tv.getUuid(), LastControlDeviceStore.TYPE_EPG);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs the main-looper work that the launcher's setup posted.
        shadowOf(Looper.getMainLooper()).idle();
        // the window gives the guide its surface, on which it loads the programs
        EpgSurfaceView surface = launcher.findViewById(R.id.epg_surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Iterating over a copy keeps a callback that changes the holder's list from disturbing
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(holder, PixelFormat.RGB_565, surface.getWidth(), surface.getHeight());
        }
        // "Now" scrolls the grid to the current time, so the programs on air now are loaded.
        launcher.findViewById(R.id.epg_now_button).performClick();

        // Returned without waiting: each test waits for the bar's visibility itself.
        return launcher.findViewById(R.id.epg_now_watching_bar);
    }

    @Test
    public void theChannelTheTvShowsNamesItsProgramInTheNowWatchingBar() throws Exception {
        View bar = openGuideWithTheTv();

        // the bar shows the program on air on the channel the TV shows
        RegisteredTv.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        TextView title = bar.findViewById(R.id.title_view);
        // The title is the assertion's message, so a failure reports the title that was actually
        // shown.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Sky News at "));
    }

    @Test
    public void theTvTurningToAChannelTheUserDoesNotHaveHidesTheBar() throws Exception {
        View bar = openGuideWithTheTv();
        RegisteredTv.waitFor(() -> bar.getVisibility() == View.VISIBLE);

        // ch9 is not a stored channel (only ch1 and ch2 are), so the bar has no program to name.
        mTv.watch("tv:dvbt?trip=9018.4165.49&srvName=ch9", "ch9");

        RegisteredTv.waitFor(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void aTitledProgramAfterAnUntitledOneShowsItsTitleAndChannelInTheBar() {
        // Built on a bare activity, so only bindProgram sets the bar's views.
        NowWatchingBar bar = new NowWatchingBar(Robolectric.buildActivity(Activity.class).setup().get());
        // The first program has no title and its channel has no name.
        EpgProgram untitled = new EpgProgram("a1");
        untitled.setStartTime(System.currentTimeMillis());
        untitled.setChannel(new EpgChannel("ch2"));
        bar.bindProgram(untitled);

        EpgChannel sky = new EpgChannel("ch2");
        sky.setName("Sky News");
        EpgProgram news = new EpgProgram("a2");
        news.setTitle("Sky News at 18:00");
        news.setStartTime(System.currentTimeMillis());
        news.setChannel(sky);
        bar.bindProgram(news);

        // The titled program comes second, so these checks show that the earlier untitled bind
        // does not leave the title or channel views hidden.
        assertEquals(View.VISIBLE, bar.titleView.getVisibility());
        assertEquals(View.VISIBLE, bar.channelView.getVisibility());
        assertEquals("Sky News", bar.channelView.getText().toString());
    }
}
