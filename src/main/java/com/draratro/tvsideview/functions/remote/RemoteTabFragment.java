/*
 * Base for the remote-control tabs. Each subclass supplies its header icon, tab type and
 * screen-log ID. sendRemoteScreenLog uses that ID to log a screen view for the device record that
 * RemoteManager currently holds. The log goes out only when the context is a RemoteActivity and
 * the application has an action logger.
 */
package com.draratro.tvsideview.functions.remote;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;

/**
 * リモコンタブのためのFragment基底クラス
 */
public abstract class RemoteTabFragment extends Fragment {

    private final String TAG = RemoteTabFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * このタブのヘッダーアイコンリソースIDを返します。
     *
     * @return ヘッダーアイコンリソースID
     */
    protected abstract int getHeaderIcon();

    /**
     * このタブのTypeを返します。
     *
     * @return このタブのType
     */
    protected abstract RemoteTabLayout.TabType getTabType();

    /**
     * 画面ログ用IDを返します。
     *
     * @return 画面ログ用ID
     */
    protected abstract ScreenID getScreenId();

    /**
     * リモコン画面表示ログを送信します。
     */
    protected void sendRemoteScreenLog(Context context) {

        // The instanceof test alone already rejects null, and screens hosted outside
        // RemoteActivity send no log.
        if (context != null && context instanceof RemoteActivity) {

            ScreenID screenId = getScreenId();

            Logger.debug(TAG, "sendRemoteScreenLog:" + screenId.name());
            DeviceRecord dr = RemoteManager.getInstance(context).getDeviceRecord();

            // The application context is cast to TvSideView, so the app's Application class must
            // be of that type or this throws.
            TvSideView tsv = (TvSideView)context.getApplicationContext();
            ActionLogger logger = tsv.getActionLogger();
            if (logger != null) {
                logger.sendScreenLog(dr, screenId);
            }
        }
    }
}
