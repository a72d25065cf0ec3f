package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

import app.dialog.QueuedDialogFragment;
import app.epg.EpgPreferences;
import app.epg2.GuideFunctionTest;
import standin.info.InformationStandIn;

/** Announcements: on start the launcher shows the announcement of the vendor's information config not seen yet. */
@RunWith(RobolectricTestRunner.class)
public class InformationDialogTest {

    private final InformationStandIn mInformation = new InformationStandIn();
    private String mConfigUrl;

    @Before
    public void setUp() throws Exception {
        mInformation.start();
        // the dialog queue is one for the process: empty, as in a new one
        QueuedDialogFragment.queue.clear();
        mConfigUrl = InformationConfig.CONFIG_URL;
        InformationConfig.CONFIG_URL = mInformation.url();
    }

    @After
    public void tearDown() {
        InformationConfig.CONFIG_URL = mConfigUrl;
        mInformation.stop();
    }

    @Test
    public void theLauncherShowsTheNewAnnouncement() throws Exception {
        LauncherActivity launcher = startLauncher();
        InformationDialogFragment[] shown = new InformationDialogFragment[1];
        for (int i = 0; i < 2400 && shown[0] == null; i++) {
            shown[0] = shownDialog(launcher);
        }
        assertNotNull(shown[0]);
        // the announcement's page, of its version, in the phone's language
        WebView page = shown[0].getDialog().findViewById(R.id.webview);
        assertEquals(mInformation.pagesUrl() + InformationStandIn.VERSION + "/" + InformationDialogFragment.getLocalizedPageName(),
                shadowOf(page).getLastLoadedUrl());

        // the page loaded (the web engine tells the view's client): it shows, and its version is seen
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, shown[0].getDialog().findViewById(R.id.webview_progress).getVisibility());
        assertEquals(InformationStandIn.VERSION, new InformationConfig(launcher).loadCurrentVersion());
    }

    /** An announcement already shown (its version saved when its page loaded) is not shown again. */
    @Test
    public void anAnnouncementSeenIsNotShownAgain() throws Exception {
        InformationConfig.saveCurrentVersion(InformationStandIn.VERSION);
        LauncherActivity launcher = startLauncher();
        // the config is fetched (its access time saved) and handled
        for (int i = 0; i < 2400 && InformationConfig.isCacheExpired(); i++) {
            shownDialog(launcher);
        }
        for (int i = 0; i < 20; i++) {
            assertNull(shownDialog(launcher));
        }
    }

    /** No region stored: a phone set to a listed country takes that country's announcements. */
    @Test
    public void aPhoneInAListedCountryTakesItsCountrysAnnouncements() {
        Locale phone = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("en", InformationStandIn.COUNTRY));
            assertEquals(InformationStandIn.COUNTRY, new InformationConfig(RuntimeEnvironment.getApplication()).detectCountryCode());
        } finally {
            Locale.setDefault(phone);
        }
    }

    /** Starts the program in the announcement's country and opens the launcher. */
    private static LauncherActivity startLauncher() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setGnAvailableCountries(Collections.singleton(InformationStandIn.COUNTRY));
        new EpgPreferences().saveCountry(InformationStandIn.COUNTRY);
        app.onTermsAccepted();

        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /** Runs the program's threads a moment; the announcement dialog shown, or null. */
    private static InformationDialogFragment shownDialog(LauncherActivity launcher) throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
        return (InformationDialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag(InformationDialogFragment.class.getSimpleName());
    }
}
