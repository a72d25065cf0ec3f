/*
 * Handles each per-record result of a TitleManager sync started by
 * DeviceRecordAdapter.queueUpdates, bound to one adapter and one row view. When the activity
 * exists, the record is non-null and its uuid is no longer pending, it runs a ThumbnailRefresh to
 * stop that row's spinner and rebind it with the new record.
 */
package app.recording3;

import android.view.View;

import app.recording.core.Callbacks.Callback2;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class ThumbnailCallback implements Callback2<RecordingKey, DeviceRecord> {

    public final DeviceRecordAdapter adapter;
    public final View view;


    public ThumbnailCallback(DeviceRecordAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }


    @Override
    public void onResult(RecordingKey key, DeviceRecord record) {
        if (DeviceRecordAdapter.getActivityOf(this.adapter) == null || record == null) {
            return;
        }

        DeviceRecordAdapter.getTag();
        record.getClientAliasName();
        if (key != null) {
            key.getChannelId().intValue();
            DeviceRecordAdapter.getTag();
        }

        TitleManager manager = TitleManager.getInstance(DeviceRecordAdapter.getActivityOf(this.adapter));
        if (manager.isPending(record.getUuid())) {
            DeviceRecordAdapter.getTag();
            return;
        } else {
            DeviceRecordAdapter.getTag();
            new ThumbnailRefresh(this, record).run();
        }
    }

}
