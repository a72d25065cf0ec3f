/*
 * Warns before relay playback, with a link to the FAQ page and a checkbox that suppresses later
 * warnings. The suppression is stored in CoachMarksHelper under the NASNE_DLF_RELAY_TCP mark: the
 * Go button records it when the box is ticked, and shouldShow and showIfNeeded read it back. The
 * caller's listener runs only on Go; cancelling closes the dialog without calling it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.CoachMarksHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelayWarningDialog {

    public static final String TAG = "f";

    public static final String FAQ_URL = "https://support.example/faq/faq30.html";

    public final Activity activity;
    public final CoachMarksHelper coachMarksHelper;

    public RelayWarningDialog(Activity activity) {
        this.activity = activity;
        this.coachMarksHelper = new CoachMarksHelper(activity);
    }

    public void showDialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.ts_play_warning_dialog, null);

        // The detail label goes on its own line so that Linkify below can find it and link it to
        // FAQ_URL; the transform filter ignores the matched text.
        final String message = activity.getString(R.string.msg_relay_playing_warning);
        final String more_info = activity.getString(R.string.detaild_information);
        ((TextView) view.findViewById(R.id.message)).setText(message + "\n" + more_info);
        Linkify.addLinks(((TextView) view.findViewById(R.id.message)), Pattern.compile(more_info), FAQ_URL, null, new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher matcher, String s) {
                return FAQ_URL;
            }
        });

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_do_not_show);
        // The checkbox text is set from code, overriding any text in the layout.
        checkBox.setText(R.string.always_show_checkbox);

        builder.setView(view);
        builder.setInverseBackgroundForced(true);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mark is recorded before the caller's listener runs, so the listener already
                // sees shouldShow() return false.
                if (checkBox.isChecked()) {
                    coachMarksHelper.setCoachMarkShown(CoachMarksHelper.CoachMarkType.NASNE_DLF_RELAY_TCP);
                }
                listener.onClick(dialog, which);
            }
        });
        // An empty listener: cancelling, by the back key or by touching outside, just closes the
        // dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    public boolean shouldShow(){
        return !coachMarksHelper.isCoachMarkShown(CoachMarksHelper.CoachMarkType.NASNE_DLF_RELAY_TCP);
    }

    public void showIfNeeded(DialogInterface.OnClickListener listener) {
        boolean needShow = !coachMarksHelper.isCoachMarkShown(CoachMarksHelper.CoachMarkType.NASNE_DLF_RELAY_TCP);
        if (needShow) {
            showDialog(listener);
        }
    }

}
