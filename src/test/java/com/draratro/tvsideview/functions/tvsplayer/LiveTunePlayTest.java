package com.draratro.tvsideview.functions.tvsplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import app.channel.impl.ChannelDaoProvider;

import com.draratro.avbase.jni.ShadowAvCorePlayerNative;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.security.RootCheck;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.draratro.tvsideview.util.dialog.MessageDialogFragment;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.DateTimeUtils;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import detail.DetailNavigator;
import standin.csx.DradaTecServiceStandIn;
import standin.scalar.TvStandIn;

/**
 * Watch a program live on the phone: on the detail of a program on air (opened as the guide opens
 * it), watch with the phone selected finds the program's service in the recorder's live tuner
 * list, reads the live channel from the recorder and starts the live player; the player activity
 * the intent names opens and hands the channel's stream to the native AV core player (a device:
 * the stand-in {@link ShadowAvCorePlayerNative}). A program on a service the tuner does not
 * receive starts no player: the message that the channel is not found is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAvCorePlayerNative.class, RecordedTitlePlayTest.PlayServices.class,
        RecordedTitlePlayTest.ContentProtection.class})
public class LiveTunePlayTest {

    private final TvStandIn tv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        tv.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /**
     * The program on air now on the guide's channel ch1 (the terrestrial service given), its detail
     * opened as the guide opens it, with the stand-in registered as a recorder whose live tuner
     * receives services 1032 and 1024; watch is tapped with the phone selected.
     */
    private DetailActivity watchOnThePhone(TvSideView app, int serviceId) throws Exception {
        CsxConfig.setBaseEndPoint(DradaTecServiceStandIn.shared().baseUrl());
        CsxConfig.setSearchApiKey(DradaTecServiceStandIn.SHARED_API_KEY);
        tv.offerLiveTuner(1032, "E-Tele");
        tv.offerLiveTuner(1024, "BBC News");
        DeviceRecord recorder = RecordedTitlePlayTest.recorderWithoutRenderers(app, tv);
        // registered with its description's settings (the live tuner among them)
        app.getRemoteClientManager().getXsrsClient(recorder.getUuid()).syncDeviceSettings();
        EpgChannel channel = new EpgChannel("ch1");
        channel.setFavorite(true);
        channel.setBroadcastingType("TERR");
        channel.setSignal("tv:isdbt?trip=32736.32736." + serviceId);
        channel.setTripletStr(32736, 32736, serviceId);
        EpgChannelList channels = new EpgChannelList();
        channels.add(channel);
        ((ChannelCsxDao) ChannelDaoProvider.getInstance(app).getDefaultDao()).createCache(channels);

        // The airing stays on air while the test runs: in the last minute of an hour, the next one is taken.
        long now = System.currentTimeMillis();
        if (3600000L - now % 3600000L < 60000L) {
            Thread.sleep(3600000L - now % 3600000L + 1000L);
        }
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        ProgramDetailDataHolder program = new ProgramDetailDataHolder("ch1-" + hour / 1000, "BBC News", "");
        program.airing = new ParceAiring(DateTimeUtils.convertToCsxDateFormat(hour), 3600, "ch1", null);
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        DetailNavigator.showProgramDetail(guide, program, ActionLogUtil.Placement.EPG);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup().get();
        TextView title = null;
        for (int i = 0; i < 1200 && (title == null || title.getText().length() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            title = activity.findViewById(R.id.program_info_title);
        }

        activity.findViewById(R.id.detail_header_play).performClick();
        return activity;
    }

    @Test
    public void watchOnThePhoneTunesTheRecordersChannelAndPlaysItLive() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DetailActivity activity = watchOnThePhone(app, 1024);
        Intent player = null;
        for (int i = 0; i < 1200 && player == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            player = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no player started", player);
        assertEquals("com.draratro.tvsideview.dtcpplayer.ACTION_TUNE_SONY_PLAYER", player.getAction());
        ResolveInfo target = app.getPackageManager().resolveActivity(player, 0);
        assertNotNull("no activity takes " + player.getAction(), target);
        assertEquals(TuneSonyPlayerActivity.class.getName(), target.activityInfo.name);

        // the phone's content protection was set up with its service earlier in this process (a first play)
        DeweyInitializeManager.initialized = true;
        ShadowAvCorePlayerNative.channelUri = null; // (the player of an earlier test may have left its channel)
        ActivityController<TuneSonyPlayerActivity> screen =
                Robolectric.buildActivity(TuneSonyPlayerActivity.class, player).setup();
        try {
            for (int i = 0; i < 1200 && ShadowAvCorePlayerNative.channelUri == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("the live stream of service 1024 on the recorder", tv.liveUrl(1024), ShadowAvCorePlayerNative.channelUri);
        } finally {
            screen.pause().stop().destroy();
            DeweyInitializeManager.initialized = false;
            RootCheck.checkResult = RootCheck.RootCheckResult.NOT_CHECKED;
        }
    }

    @Test
    public void aChannelTheRecordersTunerDoesNotReceiveIsNotPlayed() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DetailActivity activity = watchOnThePhone(app, 1040);

        // the message the streaming shows, in its dialog
        TextView message = null;
        for (int i = 0; i < 1200 && message == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
                if (shown instanceof MessageDialogFragment && ((MessageDialogFragment) shown).getDialog() != null) {
                    message = ((MessageDialogFragment) shown).getDialog().findViewById(android.R.id.message);
                }
            }
        }
        assertNotNull("no message shown", message);
        assertEquals(app.getString(R.string.streaming_object_not_found), message.getText().toString());
        assertNull("a player was started", shadowOf(activity).getNextStartedActivity());
    }
}
