package com.draratro.tvsideview.functions.remote;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.draratro.tvsideview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.scalar.TvStandIn;

/** Type text to the TV: the remote's text tab shows the TV's text field and sends what is typed. */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

    private final TvStandIn mTv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        mTv.start();
    }

    @After
    public void tearDown() {
        mTv.stop();
    }

    @Test
    public void textTypedOnTheTextTabReachesTheTv() throws Exception {
        RemoteActivity activity = RegisteredTv.remoteOf(mTv);

        for (RemoteTabLayout.TabImageView tab : activity.remoteLayout.tabLayout.tabViews) {
            if (tab.getType() == RemoteTabLayout.TabType.TEXT) {
                tab.performClick();
            }
        }
        // The tab shows the text the TV's field holds and lets the user edit it.
        RegisteredTv.waitFor(() -> activity.findViewById(R.id.remote_text_input) != null
                && activity.findViewById(R.id.remote_text_input).isEnabled());
        EditText field = activity.findViewById(R.id.remote_text_input);
        field.setText("news");
        activity.findViewById(R.id.button_send_text).performClick();

        // Once the TV has taken it, the tab closes back to the pad.
        RegisteredTv.waitFor(() -> activity.remoteLayout.currentTab == RemoteTabLayout.TabType.FULL);
        assertEquals("news", mTv.getTextForm());
    }
}
