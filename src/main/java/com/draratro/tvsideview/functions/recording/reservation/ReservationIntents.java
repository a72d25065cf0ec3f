/*
 * Builds the Intents that launch ReservationActivity, one for a single reservation scene and one
 * for a batch selection, under the extra keys the activity and its fragments read back.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.common.recording.timer.ReservationData;

public class ReservationIntents {

    public static final String EXTRA_DATA = "EXTRA_RESERVATION_DATA";
    public static final String EXTRA_SELECT_DATA = "EXTRA_RESERVATION_SELECT_DATA";
    public static final String EXTRA_TYPE = "EXTRA_RESERVATION_TYPE";
    public static final String EXTRA_FROM_REMINDER = "EXTRA_RESERVATION_FROM_RECORDING_REMINDER";

    /**
     * The scene type is stored as its ordinal, which ReservationActivity turns back into a
     * constant by indexing values().
     */
    public static Intent createIntent(Context context, ReservationActivity.ReservationSceneType type, ReservationData data, boolean fromReminder) {
        Intent intent = new Intent(context, ReservationActivity.class);
        intent.putExtra(EXTRA_TYPE, type.ordinal());
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_FROM_REMINDER, fromReminder);

        return intent;
    }

    /**
     * The activity shows the selection scene only when type is Select; any other type makes it
     * read EXTRA_DATA, which this intent leaves unset.
     */
    public static Intent createSelectIntent(Context context, ReservationActivity.ReservationSceneType type, ReservationSelectData selectData, boolean fromReminder) {
        Intent intent = new Intent(context, ReservationActivity.class);
        intent.putExtra(EXTRA_TYPE, type.ordinal());
        intent.putExtra(EXTRA_SELECT_DATA, selectData);
        intent.putExtra(EXTRA_FROM_REMINDER, fromReminder);

        return intent;
    }
}
