/*
 * Checks the recording panel that the footer opens. The guide starts with Japan's channels and a
 * recorder is registered, so the recording list function is offered. Tapping the footer's
 * recording button puts a FunctionListFragment into the recording container. Its row must be
 * enabled, measured and labelled with that function's title. Tapping the row must switch the
 * launcher to RecordListFragment and remove the panel.
 */
package com.draratro.tvsideview.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.epg2.GuideFunctionTest;
import app.recording3.RecordListFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.recording.RecordingListFunctionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The footer's recording item opens the panel of the recording functions over the main screen:
 * the row of a function the program offers runs it and closes the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingFunctionPanelTest {

    @Test
    public void theFootersRecordingItemOpensThePanelWhoseRowRunsItsFunction() throws Exception {
        TvSideView app = GuideFunctionTest.startWithChannels("jp");
        // a recorder registered: the recording list is offered
        RecordingListFunctionTest.registerRecorder(app, false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();

        // The click goes to the inner footer_menu_button, not to the footer item's container.
        launcher.findViewById(R.id.footer_menu_recording_reminder).findViewById(R.id.footer_menu_button).performClick();
        idle();
        FunctionListFragment panel = (FunctionListFragment) launcher.getSupportFragmentManager()
                .findFragmentById(R.id.recording_reminder_content);
        assertTrue(panel.recListView.isEnabled());
        // A height above zero shows a layout pass ran, so the row is really on screen and not only
        // enabled.
        assertTrue("the row measures nothing", panel.recListView.getHeight() > 0);
        // The label must equal the title of the reclist entry in the launcher's own function list.
        assertEquals(launcher.getFunctionList().findItemById("service:sony.com:tvsideview:reclist").getTitle(),
                ((TextView) panel.recListView.findViewById(R.id.function_item_label)).getText().toString());

        panel.recListView.performClick();
        idle();
        assertTrue(launcher.getCurrentFragment() instanceof RecordListFragment);
        // isAdded turning false shows the panel fragment was removed, not just hidden.
        assertFalse("panel not closed", panel.isAdded());
    }

    /**
     * Runs everything posted to the main looper, so each click's fragment changes take effect
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
