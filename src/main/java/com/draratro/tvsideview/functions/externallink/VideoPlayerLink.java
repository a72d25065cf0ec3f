/*
 * Starts the video player app on a DIAL device for a content item. It mirrors the music link,
 * except that packageName is not required for availability and the app is started with an empty
 * argument. The play notification is sent with the content title as a movie. VideoResultForwarder
 * keeps a strong reference to the listener and resets the outer link's ready flag when the result
 * arrives.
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

public class VideoPlayerLink extends ExternalLinkTarget {

    public static final String VIDEO_PACKAGE = "com.draratro.videoplayer";

    public VideoPlayerLink(Context context, ContentInfo contentInfo) {
        super(context, contentInfo);
    }

    @Override
    public boolean isAvailable(String deviceType, String packageName) {
        // Unlike the music link, a null packageName does not block availability.
        if (deviceType == null || context == null || contentInfo == null) {
            return false;
        }

        return findDevice(deviceType, VIDEO_PACKAGE) != null;
    }

    @Override
    public String getName() {
        return "Video Player";
    }

    @Override
    public boolean launch(String deviceType, String packageName, ExternalLinkManager.LaunchResultListener listener) {
        AppInfo device = findDevice(deviceType, VIDEO_PACKAGE);
        if (device == null) return false;
        // A request is still pending on this link, so the caller is told Launching and nothing is
        // sent.
        if (!ready) {
            listener.onResult(ExternalLinkManager.LaunchAppResultCode.Launching);
            return false;
        }
        ready = false;
        TvSideView tvSideView = (TvSideView)context.getApplicationContext();
        RemoteClientManager rmc = tvSideView.getRemoteManager();
        try {
            // The package argument is not passed on; startApp receives only the app id and an
            // empty string.
            rmc.getDialClientProxy(deviceType).startApp(device.getId(), "", new VideoResultForwarder(listener));
        }
        catch (IllegalArgumentException ex) {
            // No result will arrive after this exception, so ready is restored and the caller is
            // asked to connect.
            listener.onResult(ExternalLinkManager.LaunchAppResultCode.NeedConnect);
            ready = true;
            return false;
        }
        ((TvSideView)context.getApplicationContext()).getDmcPelneRaManager()
                .notifyPlay(rmc.getRecord(deviceType), contentInfo.getTitle(), ContentType.movie);

        return true;
    }

    public class VideoResultForwarder implements AppLauncher.ResultListener {
        public ExternalLinkManager.LaunchResultListener listener;

        public VideoResultForwarder(ExternalLinkManager.LaunchResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(ResultCode result, String description) {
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
                // Being an inner class, the forwarder resets the outer link's ready flag even if
                // the listener throws.
                ready = true;
            }
        }
    }

}
