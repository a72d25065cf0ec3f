package lib.shared.core.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    /** Nothing is shown for a null context or message. */
    public static void show(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }
}
