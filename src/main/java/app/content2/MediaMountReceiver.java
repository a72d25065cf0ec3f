/*
 * Turns system media mount and eject broadcasts into the app's own local broadcasts. This happens
 * only when the TV feature check passes and the media path maps to one of the app's storage
 * directories. The forwarded intent keeps the original data URI, adds the storage index, and the
 * cached directory list is dropped so later lookups see the new set of volumes. A filter for the
 * app's own actions with the file scheme is also provided.
 */
package app.content2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.util.AndroidCompatUtil;

public class MediaMountReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "b";

    /**
     * {@link IntentFilter}の生成
     * <ul>
     * <li>{@link DtcpIntents#ACTION_SD_MEDIA_MOUNTED}</li>
     * <li>{@link DtcpIntents#ACTION_SD_MEDIA_EJECT}</li>
     * <li>data scheme: "file"</li>
     * </ul>
     *
     * @return {@link IntentFilter}
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // アプリ独自のイベント[MEDIA_MOUNTED][MEDIA_EJECT]を拾えるようにする
        filter.addAction(DtcpIntents.ACTION_SD_MEDIA_EJECT);
        filter.addAction(DtcpIntents.ACTION_SD_MEDIA_MOUNTED);
        filter.addDataScheme("file");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // When the TV feature check fails, the broadcast is dropped entirely.
        if (AndroidCompatUtil.isTvFeatureEnabled(context)) {
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                Uri data = intent.getData();
                if (data != null) {
                    data.getPath();
                    if (StorageDirectories.getInstance().isPathOnStorage(context, data.getPath())) {
                        // On eject, the index is looked up before the cache is dropped, so it
                        // reflects the directories known while the medium was still present.
                        final int storageIndex = StorageDirectories.getInstance().indexOfPath(context, data.getPath());
                        // 追加メディアへのパス再設定
                        StorageDirectories.getInstance().resetCache();
                        Intent sdMediaEjectIntent = new Intent(DtcpIntents.ACTION_SD_MEDIA_EJECT);
                        sdMediaEjectIntent.setData(data);
                        sdMediaEjectIntent.putExtra(DtcpIntents.EXTRA_STORAGE_INDEX, storageIndex);
                        // LocalBroadcastManager delivers only to receivers inside this process.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(sdMediaEjectIntent);
                    }
                }
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                Uri data = intent.getData();
                // 追加メディアへのパス再設定
                StorageDirectories.getInstance().resetCache();
                if (data != null) {
                    data.getPath();
                    if (StorageDirectories.getInstance().isPathOnStorage(context, data.getPath())) {
                        final int storageIndex = StorageDirectories.getInstance().indexOfPath(context, data.getPath());
                        Intent sdMediaMountedIntent = new Intent(DtcpIntents.ACTION_SD_MEDIA_MOUNTED);
                        sdMediaMountedIntent.setData(data);
                        sdMediaMountedIntent.putExtra(DtcpIntents.EXTRA_STORAGE_INDEX, storageIndex);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(sdMediaMountedIntent);
                    }
                }
            }
        }
    }
}
