package com.draratro.tvsideview.common.player;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;

import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;

/**
 * Builds the intent for the DTCP move player and updates the new flag of moved content.
 */
public class DtcpMoveLauncher extends PlayerBase {
    public final static String TAG = DtcpMoveLauncher.class.getSimpleName();

    public DtcpMoveLauncher(Context appContext) {
        super(appContext);
    }

    /**
     * There is no connection state or receiver to clear.
     */
    @Override
    public void reset() {
        // nothing to do
    }

    /**
     * The position is sent under the key storage_index.
     */
    public Intent buildMoveIntent(int videoId, int position, String serviceId) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.dtcpplayer.ACTION_MOVE_SONY_PLAYER");
        intent.setPackage(context.getPackageName());
        intent.putExtra("video_id", videoId);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("storage_index", position);
        return intent;
    }

    public void requestMove(int videoId, int position) {
        // The result is ignored on both paths.
        Callbacks.Callback1<RecordingKey> callback = new Callbacks.Callback1<RecordingKey>() {
            @Override
            public void onResult(RecordingKey result) {
                // The result of the flag change is not used.
            }
        };

        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
        // The content is looked up by its storage (position, as the move intent's storage_index) and video id.
        RecContentInfo contentInfo = app.getFeatureManager().findContentInfoByPosition(position, videoId);

        if (contentInfo != null) {
            TitleManager manager = TitleManager.getInstance(context);
            // The content number is passed as the title id and the flag is set to 0.
            manager.changeNewFlag("00000000-0000-0000-0000-000000000000", String.valueOf(contentInfo.getContentNumber()), 0, callback);
        } else {
            // When nothing is found the callback gets key -1 and no flag is changed.
            callback.onResult(new RecordingKey(-1));
        }
    }

}
