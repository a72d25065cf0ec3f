package com.draratro.tvsideview.functions.recording.title.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.epg2.GuideFunctionTest;
import app.recording.RecordingDao;
import app.recording3.GenreTabPage;
import app.recording3.RecordListFragment;
import app.recording5.RecordingInfo;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import jp.co.prirolix.upnp.LoopbackControlPoint;
import standin.dlna.MediaRendererStandIn;
import standin.scalar.TvStandIn;

/**
 * Play a recording on a renderer of the home network: the launcher's recording list shows the
 * recorder's title; on its detail screen the renderer found on the network is chosen as the device
 * to play on, and play sends the title's stream from the recorder (the media server) to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedTitleRendererTest {

    private final TvStandIn tv = new TvStandIn();
    private final MediaRendererStandIn renderer = new MediaRendererStandIn();

    @Before
    public void setUp() throws Exception {
        tv.start();
        renderer.start();
    }

    @After
    public void tearDown() throws Exception {
        renderer.stop();
        tv.stop();
    }

    @Test
    public void playOnTheChosenRendererSendsTheRecordersStreamToIt() throws Exception {
        // a renderer that plays the recorder's MPEG-TS, as a TV of the home network does
        renderer.setSink("http-get:*:video/mpeg:DLNA.ORG_PN=MPEG_TS_JP_T");

        playOnTheRenderer();
        List<String> actions = renderer.getActions();
        for (int i = 0; i < 1200 && actions.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            actions = renderer.getActions();
        }
        assertEquals(List.of("SetAVTransportURI " + tv.streamUrl("V_28"), "Play"), actions);
    }

    @Test
    public void aRendererThatCannotPlayTheRecordersFormatGetsNothingAndTheScreenSaysSo() throws Exception {
        // The renderer plays MP4 only (its default sink); the recorder's title is MPEG-TS.
        DetailActivity activity = playOnTheRenderer();
        String refusal = activity.getString(R.string.recorded_title_error_3);
        boolean said = false;
        for (int i = 0; i < 1200 && !said; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            Dialog shown = ShadowDialog.getLatestDialog();
            said = shown instanceof AlertDialog && shown.isShowing()
                    && refusal.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()));
        }
        assertTrue("no refusal shown", said);
        assertEquals(List.of(), renderer.getActions());
    }

    /**
     * The program as it runs here, in Japan, with the recorder found on Wi-Fi and the renderer
     * found by the control point; from the launcher's recording list to the title's detail screen,
     * where the renderer is chosen and play is tapped.
     */
    private DetailActivity playOnTheRenderer() throws Exception {
        // the program in Japan (the launcher's top picks load from the metadata service)
        TvSideView app = GuideFunctionTest.startIn("jp");
        if (WorkManagerImpl.getInstance() == null) { // set up once for the process, as on a device
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        // the control point service's native engine, stood in by the renderer on loopback
        Robolectric.setupContentProvider(LoopbackControlPoint.Devices.class, DmsProvider.AUTHORITY);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpnpServiceCp.class),
                new ComponentName(app, UpnpServiceCp.class), new LoopbackControlPoint.Service());
        tv.setRecorder(true);
        DeviceRecord recorder = RecordedTitlePlayTest.recorderOnWifi(app, tv);
        recorder.setDeviceType(DeviceType.BDR12G); // its description names no model the app knows
        RecordingInfo title = new RecordingInfo();
        title.title = "0x0000000001c"; // the 28th title on the recorder's disk
        title.episodeTitle = "News";
        title.channelId = "NHK G";
        title.recordedPath = "2026-12-14T20:00:00+09:00";
        title.setRecordingCode("1000"); // a title the user recorded, as the recorder's list names its creator
        new RecordingDao(app).replaceXsrsContents(recorder.getUuid(), Collections.singletonList(title), true);

        // The launcher (which reads the renderers the control point found when it comes to the
        // front) lists the recorder's title; a tap on it opens the title's detail screen.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:reclist", null, ExecuteType.launcher);
        GenreTabPage page = null;
        for (int i = 0; i < 1200 && (page == null || page.listView == null
                || page.listView.getExpandableListAdapter().getGroupCount() < 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            page = ((RecordListFragment) launcher.getCurrentFragment()).getCurrentPage();
        }
        assertEquals(1, page.listView.getExpandableListAdapter().getGroupCount());
        page.listView.performItemClick(null, page.listView.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The device selector lists the renderer: it is chosen.
        activity.findViewById(R.id.detail_transfer_device_spinner).performClick();
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no device selection", select);
        ListView devices = (ListView) shadowOf(select).getView();
        int row = -1;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            SelectDeviceItem item = (SelectDeviceItem) devices.getAdapter().getItem(i);
            if (item.getType() == SelectDeviceItem.ItemType.Renderer && MediaRendererStandIn.UDN.equals(item.getUuid())) {
                row = i;
            }
        }
        assertNotEquals(-1, row);
        shadowOf(devices).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.detail_header_play).performClick();
        return activity;
    }
}
