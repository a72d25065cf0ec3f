package app.storage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.content2.DtcpIntents;
import app.content2.MediaMountReceiver;
import app.content2.StorageDirectories;

/**
 * Storage mounts: the system's media broadcasts, which the application registers for at start,
 * reach the recording lists as the app's own broadcast with the index of the storage mounted, which
 * the list takes for its own storage.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMountTest {

    @Test
    public void mountOfTheListsStorageIsPassedOnWithItsIndex() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        List<Intent> heard = listenAsTheRecordingList(app);

        // (the JVM's Android has one storage: the one that holds the app's files, the list's storage)
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(app.getFilesDir())));

        RegisteredTv.waitFor(() -> !heard.isEmpty());
        assertEquals(DtcpIntents.ACTION_SD_MEDIA_MOUNTED, heard.get(0).getAction());
        int index = heard.get(0).getIntExtra(DtcpIntents.EXTRA_STORAGE_INDEX, -1);
        assertTrue(StorageDirectories.getInstance().isCurrentStorage(app, index));
    }

    @Test
    public void ejectOfTheListsStorageIsPassedOnWithTheIndexItHad() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        List<Intent> heard = listenAsTheRecordingList(app);
        int index = StorageDirectories.getInstance().indexOfPath(app, app.getFilesDir().getPath());

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(app.getFilesDir())));

        RegisteredTv.waitFor(() -> !heard.isEmpty());
        assertEquals(DtcpIntents.ACTION_SD_MEDIA_EJECT, heard.get(0).getAction());
        assertEquals(index, heard.get(0).getIntExtra(DtcpIntents.EXTRA_STORAGE_INDEX, -1));
    }

    /**
     * The app is built into the device's system image (its TV features are on), and a recording
     * list listens as it does while shown.
     */
    private static List<Intent> listenAsTheRecordingList(TvSideView app) {
        Signature platform = new Signature("0102");
        PackageInfo system = new PackageInfo();
        system.packageName = "android";
        system.signatures = new Signature[] {platform};
        shadowOf(app.getPackageManager()).installPackage(system);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {platform};
        // (the storage list an earlier test's app kept in this process is not this app's)
        StorageDirectories.getInstance().resetCache();
        final List<Intent> heard = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, MediaMountReceiver.createIntentFilter());
        return heard;
    }
}
