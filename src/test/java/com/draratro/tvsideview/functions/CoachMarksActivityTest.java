/*
 * Checks CoachMarksActivity in two ways. In the first, CoachMarksHelper builds the launch intent
 * with a toolbar height in its extras. The activity must apply that height as top padding, show
 * the layout's art, and finish on a tap. In the second, the helper's finish request is itself an
 * activity start, and replaying that intent opens an activity that finishes at once.
 */
package com.draratro.tvsideview.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A coach mark is shown over the screen until it is tapped, and can be closed by request. */
@RunWith(RobolectricTestRunner.class)
public class CoachMarksActivityTest {

    @Test
    public void coachMarkShowsItsLayoutBelowTheToolbarUntilTapped() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extra = new Bundle();
        // The height of 48 must come back unchanged as the content view's top padding.
        extra.putInt(CoachMarksHelper.TOOLBAR_HEIGHT_KEY, 48);
        Intent intent = new CoachMarksHelper(host).createIntent(
                CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE, R.layout.coachmarks_epg_vertical, extra);

        CoachMarksActivity activity = Robolectric.buildActivity(CoachMarksActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(48, content.getPaddingTop());
        // A background on the first child shows that the layout passed in the intent was inflated.
        assertNotNull("no art shows", ((ViewGroup) content).getChildAt(0).getBackground());
        assertFalse(activity.isFinishing());

        // The tap goes to the content view itself, not to a child.
        content.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishRequestClosesTheCoachMark() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CoachMarksHelper(host).finishCoachMarks();
        // finishCoachMarks starts CoachMarksActivity, and the captured intent is what carries the
        // finish request.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CoachMarksActivity.class.getName(), intent.getComponent().getClassName());
        CoachMarksActivity activity = Robolectric.buildActivity(CoachMarksActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }
}
