/*
 * Shows toasts through one shared Toast, created on first use from the application context and
 * then reused. A new message replaces the text and duration of the previous one instead of
 * queueing a second toast.
 */
package com.draratro.tvsideview.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast toast = null;

    public static void showToast(Context context, int stringId, int duration) {
        // Zero is not a valid string resource id, so nothing is shown.
        if (stringId == 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), stringId, duration);
        } else {
            toast.setText(stringId);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void showToast(Context context, CharSequence msg, int duration) {
        if (msg == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }

        toast.show();
    }

    public static void cancelToast() {
        if(toast!=null){
            toast.cancel();
        }
    }
}
