/*
 * Opens Settings, Help, Information in a LauncherActivity and checks what comes of fetching the
 * information config from an InformationStandIn. setUp points InformationConfig.CONFIG_URL at it,
 * clears queued dialogs and the held toast, and stores the current version and a fresh access
 * time; tearDown restores the URL. openHelp sets the country, accepts the terms and walks to the
 * Information row. shownDialog sleeps, idles the main looper and looks up the
 * InformationDialogFragment by its class-name tag. The tests poll it until the dialog or the
 * expected toast appears.
 */
package com.draratro.tvsideview.functions.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.dialog.QueuedDialogFragment;
import app.epg.EpgPreferences;
import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;
import app.update.InformationConfig;
import app.update.InformationDialogFragment;
import standin.info.InformationStandIn;

/**
 * Settings, Help, Information: the information config is fetched on demand and its notice for the
 * phone's country is shown, even one seen before; a country the config gives no notice for, or a
 * config that cannot be fetched, ends in a message.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpInformationTest {

    private final InformationStandIn mInformation = new InformationStandIn();
    private String mConfigUrl;

    @Before
    public void setUp() throws Exception {
        mInformation.start();
        // Both are static fields, so they are cleared here to stop a queued dialog or a held toast
        // from an earlier test carrying over.
        QueuedDialogFragment.queue.clear();
        ToastUtil.toast = null;
        // CONFIG_URL is static. Saving it here lets tearDown put it back for later tests.
        mConfigUrl = InformationConfig.CONFIG_URL;
        InformationConfig.CONFIG_URL = mInformation.url();
        // the notice was seen and the config fetched a moment ago: the launcher's own check stays quiet
        InformationConfig.saveCurrentVersion(InformationStandIn.VERSION);
        InformationConfig.saveLastAccessTime(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        InformationConfig.CONFIG_URL = mConfigUrl;
        mInformation.stop();
    }

    @Test
    public void informationShowsTheNoticeOfThePhonesCountry() throws Exception {
        LauncherActivity launcher = openHelp(InformationStandIn.COUNTRY);
        InformationDialogFragment shown = null;
        // Up to 2400 polls, each a 25 ms sleep plus an idle, which is about a minute in all.
        for (int i = 0; i < 2400 && shown == null; i++) {
            shown = shownDialog(launcher);
        }
        assertNotNull(shown);
        WebView page = shown.getDialog().findViewById(R.id.webview);
        // The page loaded is the pages URL, then the config version, then the localized page name.
        assertEquals(mInformation.pagesUrl() + InformationStandIn.VERSION + "/" + InformationDialogFragment.getLocalizedPageName(),
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void noNoticeOrNoConfigEndsInAMessage() throws Exception {
        // The test expects country "de" to end in the MSG_514 toast with no dialog.
        LauncherActivity launcher = openHelp("de");
        String noInformation = RuntimeEnvironment.getApplication().getString(R.string.MSG_514);
        for (int i = 0; i < 2400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shownDialog(launcher);
        }
        assertEquals(noInformation, ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog(launcher));

        // the config host is down
        mInformation.stop();
        // Information is tapped again on the same screen after the host has stopped. The loop
        // waits for MSG_225 specifically, because the earlier MSG_514 toast is still the latest.
        clickInformation(launcher);
        String failed = RuntimeEnvironment.getApplication().getString(R.string.MSG_225);
        for (int i = 0; i < 2400 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shownDialog(launcher);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog(launcher));
    }

    /** Starts the program in {@code country}, opens Settings, Help and taps Information. */
    private static LauncherActivity openHelp(String country) {
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // Makes the country the only available one and saves it, then accepts the EULA and calls
        // onTermsAccepted, all before the launcher is built.
        app.getPreferences().setGnAvailableCountries(Collections.singleton(country));
        new EpgPreferences().saveCountry(country);
        app.getPreferences().setEulaAccepted(true);
        app.onTermsAccepted();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Opens the settings function by its service id and then the Help content. Each step is
        // followed by an idle so its fragment transaction runs.
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        ((SettingsFragment) launcher.getCurrentFragment()).showContent(SettingsKeys.SETTINGS_CONTENT_HELP);
        shadowOf(Looper.getMainLooper()).idle();
        clickInformation(launcher);
        return launcher;
    }

    private static void clickInformation(LauncherActivity launcher) {
        // Matches rows by label against R.string.title_information and clicks the matching row
        // through the adapter's view for it. If no row matches, an AssertionError is thrown.
        ListView list = launcher.findViewById(R.id.settingList);
        String information = launcher.getString(R.string.title_information);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (information.equals(((HelpFragment.HelpItem) list.getAdapter().getItem(i)).label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no Information row");
    }

    /** Runs the program's threads a moment; the information dialog shown, or null. */
    private static InformationDialogFragment shownDialog(LauncherActivity launcher) throws InterruptedException {
        // The sleep lets other threads make progress; the idle then runs what they posted to the
        // main looper.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
        return (InformationDialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag(InformationDialogFragment.class.getSimpleName());
    }
}
