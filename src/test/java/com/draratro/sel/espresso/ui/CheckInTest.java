/*
 * Builds a CheckIn view on a Robolectric activity and fills its title, message and one metadata
 * row. It checks the text shown and that Post stays disabled while no network is ticked. It then
 * checks that the first default network row reads Facebook. Finally it swaps in an adapter with
 * one enabled Twitter row and ticks that row's checkbox, after which Post is enabled.
 */
package com.draratro.sel.espresso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.sel.espresso.R;
import com.draratro.sel.espresso.ui.CheckIn.MetaAdapter;
import com.draratro.sel.espresso.ui.CheckIn.SnsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The check-in view: title, message, metadata rows and network rows, and Post once a network is ticked. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @Test
    public void showsTitleAndMetadataAndEnablesPostOnceANetworkIsTicked() {
        // setup() runs the activity through create, start and resume, so it can serve as the
        // view's context.
        CheckIn checkIn = new CheckIn(Robolectric.buildActivity(Activity.class).setup().get());
        checkIn.setTitle("Evening news");
        checkIn.setMetadata(new MetaAdapter(Collections.singletonList(new MetaAdapter.Meta().label("Channel 4"))));
        checkIn.setMessage("Watching now");
        assertEquals("Evening news", ((TextView) checkIn.findViewById(R.id.title)).getText().toString());
        ViewGroup metadata = (ViewGroup) checkIn.findViewById(R.id.metadata);
        assertEquals(1, metadata.getChildCount());
        assertEquals("Channel 4", ((TextView) metadata.getChildAt(0).findViewById(R.id.label)).getText().toString());
        assertFalse(checkIn.mPost.isEnabled());

        // the default networks' rows show their names
        View row = checkIn.mSnsList.getAdapter().getView(0, null, checkIn.mSnsList);
        assertEquals("Facebook", ((TextView) row.findViewById(R.id.label)).getText().toString());

        SnsAdapter adapter = new SnsAdapter(Collections.singletonList(
                new SnsAdapter.Twitter().id(R.id.sns_twitter).label(R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING).enabled(true)));
        checkIn.setSns(adapter);
        row = adapter.getView(0, null, checkIn.mSnsList);
        ((CheckBox) row.findViewById(R.id.sns_twitter)).setChecked(true);
        assertTrue(checkIn.mPost.isEnabled());
    }
}
