/*
 * isRecordingAvailable is false for a null context; otherwise it is the negation of
 * RecordingSettings.isAllEnabled for the application context.
 */
package app.recording.query;

import android.content.Context;

public class RecordingAvailability {

    public static boolean isRecordingAvailable(Context context) {
        if (context == null) {
            return false;
        }

        RecordingSettings settings = RecordingSettings.getInstance(context.getApplicationContext());
        return !settings.isAllEnabled();
    }
}
