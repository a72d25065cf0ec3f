package com.draratro.tvsideview.functions.recording.title.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.recording.RecordingDao;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.scalar.TvStandIn;

/**
 * A recording of a TV's recording storage (a web API TV, not an XSRS recorder) opens, as the
 * recording list opens it, in the recorded title's detail screen, which shows its title; on a
 * recorder's title the detail's Delete deletes it from the recorder and says it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedTitleDetailTest {

    private final TvStandIn tv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        tv.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void aTvsRecordingOpensItsDetailWithItsTitle() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        DeviceRecord record = RecordedTitlePlayTest.recorderOnWifi(app, tv, ClientType.DEDICATED_SCALAR);
        // the title as the storage sync stores the TV's content list
        ChannelInfo title = new ChannelInfo.ChannelInfoBuilder().setPosition(28).setUri("extOutput:usb?no=28")
                .setCode("News").setSubtitle("NHK G").setThumbnailUrl("2026-12-14T20:00:00+0900").setScore(1800).build();
        new RecordingDao(app).replaceScalarContents(record.getUuid(), Collections.singletonList(title));

        DetailActivity activity = RecordedTitlePlayTest.openDetail(app, record.getUuid());

        assertEquals(RecordedTitleDetailFragment.class, activity.getSupportFragmentManager()
                .findFragmentById(activity.containerId).getClass());
        // the record's title and channel, on the detail page
        assertEquals("News", ((TextView) activity.findViewById(R.id.date)).getText().toString());
        assertEquals("NHK G", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
    }

    /** Delete asks first; on OK the BD recorder deletes the title, the detail says so and closes. */
    @Test
    public void deleteOnARecordersTitleAsksAndTheRecorderDeletesIt() throws Exception {
        tv.offerScheduledRecording();
        tv.holdTitle("0x0000000001c", "News", "2026-12-14T20:00:00+0900");
        DetailActivity activity = RecordedTitlePlayTest.openTitle((TvSideView) RuntimeEnvironment.getApplication(), tv, false);

        activity.findViewById(R.id.function_delete).performClick();
        DialogFragment confirm = RecordedTitleTransferTest.waitForDialog(activity, null);
        assertNotNull("Delete asked nothing", confirm);
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the detail stayed", activity.isFinishing());
        assertFalse(tv.holdsTitle("0x0000000001c"));
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
    }
}
