/*
 * Tests two behaviours of MessageDialogFragment on a bare FragmentActivity: a help link that no
 * app can open is hidden, and cancelling a cancelable message reaches the listener's onCancel.
 * Each test shows the dialog, idles the main looper so the dialog actually appears, then fetches
 * it as Robolectric's latest dialog.
 */
package com.draratro.tvsideview.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** An error message with a help link: the message shows, and a link no app can open is hidden. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogFragmentTest {

    @Test
    public void helpLinkThatNoAppOpensIsHidden() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The .invalid domain never resolves, and Robolectric's package manager has no activity
        // registered to view the link, so the link view is expected to be GONE.
        MessageDialogFragment.showTextWithHelpLink(activity, "Could not connect.", android.R.string.ok, -1,
                "https://help.invalid/faq", null, true);
        // The dialog is shown through work posted to the main looper; without this idle,
        // getLatestDialog would find nothing.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
        assertEquals("Could not connect.", text.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_webpage_link).getVisibility());
    }

    @Test
    public void backKeyOnCancelableMessageTellsTheCaller() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that the test reads, which a
        // plain local boolean would not allow.
        final boolean[] cancelled = {false};

        MessageDialogFragment.showTextWithPositive(activity, "Could not connect.", android.R.string.ok,
                new MessageDialogFragment.ButtonListener() {
                    public void onPositive() {}
                    public void onNegative() {}
                    public void onNeutral() {}
                    public void onCancel() { cancelled[0] = true; }
                }, true);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // cancel() takes the path that the back key takes. The cancel message is dispatched
        // through the main looper, hence the idle before the check.
        dialog.cancel();
        ShadowLooper.idleMainLooper();

        assertTrue("back key did not reach the caller's onCancel", cancelled[0]);
    }
}
