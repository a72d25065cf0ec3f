/*
 * Plays content through the music player app on a DIAL device. It is available when that app is on
 * the device's app list. launch asks the device's DIAL client proxy to launch the app with the
 * given package argument, then sends a play notification with the content title as music. The
 * ready flag blocks overlapping launches until MusicResultForwarder maps the DIAL result to a
 * LaunchAppResultCode.
 */
package com.draratro.tvsideview.functions.externallink;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ContentType;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.dial.AppInfo;
import com.draratro.tvsideview.common.dial.AppLauncher;
import com.draratro.tvsideview.common.dial.ResultCode;
import com.draratro.tvsideview.common.unr.ContentInfo;

import java.lang.ref.WeakReference;

public class MusicPlayerLink extends ExternalLinkTarget {

    public static final String MUSIC_PACKAGE = "com.draratro.musicplayer";

    public MusicPlayerLink(Context context, ContentInfo contentInfo) {
        super(context, contentInfo);
    }

    @Override
    public boolean isAvailable(String user, String packageName) {
        // packageName must be non-null, although the app lookup always uses MUSIC_PACKAGE.
        if(packageName == null || user == null || context == null || contentInfo == null) {
            return false;
        }
        return findDevice(user, MUSIC_PACKAGE) != null;
    }

    @Override
    public String getName() {
        return "Music Player";

    }

    /**
     * 実際の再生処理
     */
    @Override
    public boolean launch(String deviceType, String packageName, ExternalLinkManager.LaunchResultListener listener) {
        AppInfo device = findDevice(deviceType, MUSIC_PACKAGE);
        // When the app is missing, the method returns false without calling the listener.
        if (device == null) return false;
        if (!ready) {
            listener.onResult(ExternalLinkManager.LaunchAppResultCode.Launching);
            return false;
        }
        // ready is cleared before the request, so a second launch before the result arrives is
        // answered with Launching.
        ready = false;
        TvSideView tvSideView = (TvSideView)context.getApplicationContext();
        RemoteClientManager rmc = tvSideView.getRemoteManager();
        try {
            rmc.getDialClientProxy(deviceType).launchApp(device.getId(), packageName, new MusicResultForwarder(listener, this));
        }
        catch (IllegalArgumentException ex) {
            // No result will arrive after this exception, so ready is restored here and the caller
            // is asked to connect first.
            listener.onResult(ExternalLinkManager.LaunchAppResultCode.NeedConnect);
            ready = true;
            return false;
        }
        ((TvSideView)context.getApplicationContext()).getDmcPelneRaManager()
                .notifyPlay(rmc.getRecord(deviceType), contentInfo.getTitle(), ContentType.music);

        // True means the request was handed off, not that playback finished.
        return true;
    }

    /**
     * Weak references keep the listener and this link from being held by the pending request. If
     * either has been collected, the result is dropped; ready is still reset while this link remains.
     */
    public static class MusicResultForwarder implements AppLauncher.ResultListener {
        public WeakReference<ExternalLinkManager.LaunchResultListener> listenerRef;
        public WeakReference<MusicPlayerLink> targetRef;

        public MusicResultForwarder(ExternalLinkManager.LaunchResultListener listener, MusicPlayerLink ths) {
            listenerRef = new WeakReference<>(listener);
            targetRef = new WeakReference<>(ths);
        }

        @Override
        public void onResult(ResultCode result, String description) {
            ExternalLinkManager.LaunchResultListener listener = listenerRef.get();
            MusicPlayerLink target = targetRef.get();
            if (target == null) return;
            if (listener == null) {
                target.ready = true;
                return;
            }
            try {
                if (result == ResultCode.Forbidden) {
                    listener.onResult(ExternalLinkManager.LaunchAppResultCode.Forbidden);
                } else if (result == ResultCode.Created) {
                    listener.onResult(ExternalLinkManager.LaunchAppResultCode.Created);
                } else {
                    listener.onResult(ExternalLinkManager.LaunchAppResultCode.Error);
                }
            }
            finally {
                target.ready = true;
            }
        }
    }
}
