package app.setup;

import android.os.Looper;
import android.widget.Spinner;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.txp.csx.CsxConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.util.Locale;

import standin.csx.DradaTecServiceStandIn;

/**
 * The first run in Japan up to the step after the welcome: the metadata service is the loopback
 * stand-in, the guide's countries are those known before the service's policy is fetched (Japan
 * among them), Japan is chosen and Start tapped.
 */
final class JapanFirstRun {

    private JapanFirstRun() {
    }

    static InitialSetupActivity startPastTheWelcome() throws IOException {
        CsxConfig.setBaseEndPoint(DradaTecServiceStandIn.shared().baseUrl());
        CsxConfig.setSearchApiKey(DradaTecServiceStandIn.SHARED_API_KEY);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getActivityLog().initActionLogger(app);
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        idle();
        Spinner countries = activity.findViewById(R.id.countrySpinner);
        for (int i = 0; i < countries.getCount(); i++) {
            if ("JP".equals(((Locale) countries.getItemAtPosition(i)).getCountry())) {
                countries.setSelection(i);
            }
        }
        idle();
        // In Japan there is no box to tick: Start accepts the terms.
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        return activity;
    }

    /** As {@link #startPastTheWelcome}, then the provider step's second area, Tokyo, chosen once the providers are listed. */
    static InitialSetupActivity startWithTokyoChosen() throws IOException, InterruptedException {
        InitialSetupActivity activity = startPastTheWelcome();
        Spinner providers = activity.findViewById(R.id.choose_source);
        idleUntil(() -> providers.getCount() > 0);
        providers.setSelection(1);
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (work of background tasks posts back to it). */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
