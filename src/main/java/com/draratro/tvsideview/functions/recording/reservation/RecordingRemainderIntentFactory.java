/*
 * Builds the Intent that opens RecordingRemainderSelectActivity, carrying one reminder selection
 * payload as an extra.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;
import android.content.Intent;

public class RecordingRemainderIntentFactory {

    /**
     * The select activity must read its payload back under this same key.
     */
    public static final String EXTRA_DATA_KEY = "EXTRA_RECORDING_REMAINDER_DATA";

    public static Intent createIntent(Context context, RecordingReminderSelectData data) {
        Intent intent = new Intent(context, RecordingRemainderSelectActivity.class);
        intent.putExtra(EXTRA_DATA_KEY, data);

        return intent;
    }
}
