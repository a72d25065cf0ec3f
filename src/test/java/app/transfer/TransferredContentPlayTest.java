package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import app.content2.StorageDirectories;
import app.epg2.GuideFunctionTest;
import app.recording.RecordingDao;
import broadcast.BroadcastInfoBuilder;

import com.draratro.avbase.jni.ShadowAvCorePlayerNative;
import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.recording.RecordingListFunctionTest;
import com.draratro.tvsideview.functions.tvsplayer.MoveSonyPlayerActivity;
import com.draratro.tvsideview.util.ToastUtil;

import com.squareup.picasso.PicassoProvider;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Play a transferred title: on the transferred list a title opens its detail, whose play button
 * starts the transferred-content player flow; the move player it starts opens the title's file in
 * the app's storage in the native AV core player (a device: the stand-in {@link ShadowAvCorePlayerNative}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAvCorePlayerNative.class)
public class TransferredContentPlayTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (WorkManagerImpl.getInstance() == null) { // set up once for the process, as on a device
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        ToastUtil.toast = null; // (the shared toast an earlier test's app made)
    }

    @Test
    public void aTitleOfTheTransferredListPlaysFromItsFile() throws Exception {
        // in Japan, where transferred programs are offered
        TvSideView app = GuideFunctionTest.startIn("jp");
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class)); // no UPnP engine on the JVM
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the recorder it came from is registered (its functions include the transferred list)
        RecordingListFunctionTest.registerRecorder(app, false);
        // title 7 was transferred to the phone's first storage, as an MP4 file
        new RecordingDao(app).insertTransfer(new BroadcastInfoBuilder().setSourceType(7).setLabel("News")
                .setPriority(0).setHd(true).setSubtitle("0007").setRatingText("video/mp4"));

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:wirelesstransferlist", null, ExecuteType.launcher);
        ListView list = null;
        for (int i = 0; i < 2400 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            list = launcher.findViewById(R.id.recordedTitleList);
        }
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());

        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.detail_header_play).performClick();
        Intent player = null;
        for (int i = 0; i < 2400 && player == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            player = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("no player started", player);
        assertEquals(MoveSonyPlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(player, 0).activityInfo.name);

        ShadowAvCorePlayerNative.filePath = null;
        ActivityController<MoveSonyPlayerActivity> playing = Robolectric.buildActivity(MoveSonyPlayerActivity.class, player).setup();
        try {
            for (int i = 0; i < 1200 && ShadowAvCorePlayerNative.filePath == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(StorageDirectories.getInstance().getStorageDir(app, 0).getAbsolutePath() + "/0007/", ShadowAvCorePlayerNative.filePath);
        } finally {
            playing.pause().stop().destroy();
        }
    }

    /**
     * Where the title was saved decides: a title on the SD card, which is not there, plays not and
     * the message says the storage is unavailable; one on the phone's storage, not in the recorder's
     * take-out format, asks for the write permission first and plays once it is allowed.
     */
    @Test
    public void theTitlesStorageMustBeThereAndWritable() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        RecordingDao titles = new RecordingDao(app);
        long onSdCard = titles.insertTransfer(new BroadcastInfoBuilder().setSourceType(8).setLabel("Drama")
                .setPriority(1).setHd(true).setSubtitle("0008").setRatingText("video/mp4"));
        long onThePhone = titles.insertTransfer(new BroadcastInfoBuilder().setSourceType(7).setLabel("News")
                .setPriority(0).setHd(false).setSubtitle("0007").setRatingText("video/mp4"));

        DetailActivity sdCard = play(app, onSdCard);
        for (int i = 0; i < 2400 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.MSG_774), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sdCard).getNextStartedActivity());

        DetailActivity phone = play(app, onThePhone);
        ShadowActivity.PermissionsRequest asked = shadowOf(phone).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // the system's permission prompt, and no player yet
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(phone).getNextStartedActivity().getAction());
        assertNull(shadowOf(phone).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent player = null;
        for (int i = 0; i < 2400 && player == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            player = shadowOf(phone).getNextStartedActivity();
        }
        assertNotNull("no player started", player);
        assertEquals(7, player.getIntExtra("video_id", -1));
    }

    /** The detail of the transferred title {@code id}, as the transferred list opens it, and play tapped. */
    private static DetailActivity play(TvSideView app, long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("REC_FRAGMENT_ID", 3);
        bundle.putInt("ARG_INFO_ID", (int) id);
        bundle.putSerializable("service", DetailConfig.Service.EPG);
        bundle.putSerializable("info_type", DetailConfig.InfoType.TRANSFER);
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("fragment_bundle", bundle)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.detail_header_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
