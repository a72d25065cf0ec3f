/*
 * Picks the remote UI notification implementation for a context. A FragmentActivity gets a
 * RemoteUiDialogController. Any other context, including null, gets a
 * HandlerRemoteUiNotifications.
 */
package app.remoteui;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.widget.remote.ui.HandlerRemoteUiNotifications;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiDialogController;
import com.draratro.tvsideview.widget.remote.ui.RemoteUiNotificationsInterface;

public class RemoteUiFactory {
    public static RemoteUiNotificationsInterface create(Context context) {
        if (context instanceof FragmentActivity) {
            return new RemoteUiDialogController((FragmentActivity)context);
        } else {
            return new HandlerRemoteUiNotifications(context);
        }
    }
}
