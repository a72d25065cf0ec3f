package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import app.setup.steps.ChannelStepFragment;
import app.setup.steps.RegionSetupFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.csx.DradaTecServiceStandIn;

/** First run in Japan: the provider step lists the service's terrestrial providers and stores the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class RegionStepTest {

    @Test
    public void theChosenProviderIsStored() throws Exception {
        InitialSetupActivity activity = JapanFirstRun.startPastTheWelcome();
        assertTrue(activity.getCurrentStep() instanceof RegionSetupFragment);

        Spinner providers = activity.findViewById(R.id.choose_source);
        JapanFirstRun.idleUntil(() -> providers.getCount() > 0);
        // the two terrestrial areas, in the service's order; BS is no choice here
        assertEquals(2, providers.getCount());
        assertEquals("Osaka", providers.getItemAtPosition(0));
        assertEquals("Tokyo", providers.getItemAtPosition(1));

        providers.setSelection(1);
        JapanFirstRun.idle();
        // the step's own confirm button shows, not the welcome step's Start
        View confirm = activity.findViewById(R.id.backButton);
        assertTrue(confirm.isShown() && confirm.isEnabled() && !activity.findViewById(R.id.nextButton).isShown());
        confirm.performClick();
        JapanFirstRun.idle();

        assertEquals(DradaTecServiceStandIn.JAPAN_AREA_ID, ChannelsUtils.getAccountId(activity));
        assertEquals("Tokyo", ChannelsUtils.getProviderName(activity));
        assertTrue(activity.getCurrentStep() instanceof ChannelStepFragment);
    }
}
