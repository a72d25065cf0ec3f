/*
 * Robolectric tests for the Settings About list: each test launches LauncherActivity with the
 * terms already accepted, opens Settings, then About, and taps the row whose ListItem carries a
 * given linkUrl. The result is then checked in the started detail activity, the EULA dialog
 * fragment or the latest toast. A local HTTP site serves the agreement pages: setup starts it and
 * points the static AboutSettingsUtils.SUPPORT_URL at it, and teardown restores the earlier value.
 * Because that field is static, it is shared across tests. The main looper is drained through
 * idle() so that posted fragment work has finished before any fragment is read.
 */
package com.draratro.tvsideview.functions.settings.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.QueuedDialogFragment;
import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;
import ui.widgets.ListItem;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.util.DemoAssets;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.backgroundtasks.EulaPpDialogFragment;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.support.SupportSiteStandIn;

/**
 * Settings, About, License information: the app information page shows the open-source licences;
 * EULA: the agreement dialog shows its page on the vendor's support site.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsTest {

    /** The vendor's support site, which the agreement pages come from while a test runs. */
    private final SupportSiteStandIn mSite = new SupportSiteStandIn();
    /**
     * Captured when the test instance is built, before startSite overwrites the static field, so
     * stopSite can put the original value back for later tests.
     */
    private final String mVendorSite = AboutSettingsUtils.SUPPORT_URL;

    @Before
    public void startSite() throws Exception {
        // Started first so the site is up before the settings code is pointed at its url().
        mSite.start();
        AboutSettingsUtils.SUPPORT_URL = mSite.url();
    }

    @After
    public void stopSite() {
        AboutSettingsUtils.SUPPORT_URL = mVendorSite;
        mSite.stop();
    }

    @Test
    public void theLicenceItemShowsTheAppInformationWithTheLicences() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        LauncherActivity launcher = tapAboutItem("licenseinformation");

        // The tap starts the detail screen only as an intent, and getNextStartedActivity returns
        // it; setup() then runs that activity through create, start and resume so that its about
        // text is filled in.
        SettingsDetailedActivity detail = Robolectric.buildActivity(SettingsDetailedActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        TextView text = detail.findViewById(R.id.about_text);
        String licences = text.getText().toString();
        assertTrue(licences.startsWith(app.getString(R.string.IDSP_TEXT_ABOUT_DESCRIPTION)));
        // The page is the description followed by the raw licence file, so both ends are checked.
        assertTrue(licences.endsWith(DemoAssets.readRawResourceText(app, R.raw.osslicense)));
    }

    /** Settings, About, EULA: the agreement dialog checks its page on the support site and loads it. */
    @Test
    public void theEulaItemLoadsItsPageFromTheSupportSite() throws Exception {
        QueuedDialogFragment.queue.clear(); // (other tests' dialogs stay in it)
        LauncherActivity launcher = tapAboutItem("terms");
        // The lambda looks up the fragment again on each check, because the dialog, its web view
        // and the first loaded URL may each appear later than the one before.
        RegisteredTv.waitFor(() -> eula(launcher) != null && eula(launcher).webView != null
                && shadowOf(eula(launcher).webView).getLastLoadedUrl() != null);

        EulaPpDialogFragment eula = eula(launcher);
        assertTrue(shadowOf(eula.webView).getLastLoadedUrl().startsWith(mSite.url() + "/policies/content/eula/"));
        assertTrue(eula.getDialog().isShowing());
        // With no toast, the page load reported no error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A page the site does not hold (HTTP 404): the program's message, and the dialog closes. */
    @Test
    public void anAgreementPageTheSiteDoesNotHoldIsReportedAndTheDialogCloses() throws Exception {
        // Prefixing the path means the EULA page is asked for where the site does not serve it,
        // which gives the 404 case.
        AboutSettingsUtils.SUPPORT_URL = mSite.url() + "/moved";
        QueuedDialogFragment.queue.clear();
        LauncherActivity launcher = tapAboutItem("terms");
        RegisteredTv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(launcher.getString(R.string.eula_load_error), ShadowToast.getTextOfLatestToast());
        // The error toast can show before the dismissal has run, so queued work is drained before
        // checking that the fragment is gone.
        idle();
        assertNull(eula(launcher));
    }

    /** A phone turned while the settings list shows: the list is built again in its place, not laid over the old one. */
    @Test
    public void theSettingsListShowsOnceAfterThePhoneTurns() {
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.onTermsAccepted();
        app.getPreferences().setEulaAgreed(true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();

        // Calling this directly stands in for the phone turning, without recreating the activity.
        settings.onConfigurationChanged(launcher.getResources().getConfiguration());
        idle();

        // A count of 2 here would mean the rebuilt list was added over the old one instead of
        // replacing it.
        int pages = 0;
        for (Fragment page : settings.getChildFragmentManager().getFragments()) {
            if (page.getId() == R.id.settings_content) {
                pages++;
            }
        }
        assertEquals(1, pages);
        assertEquals(SettingsKeys.SETTINGS_CONTENT_HEADER, settings.currentFragment.getFragmentTag());
    }

    /**
     * Returns the first EULA dialog among the activity's top-level fragments, or null if none has
     * been added yet.
     */
    private static EulaPpDialogFragment eula(LauncherActivity launcher) {
        for (Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EulaPpDialogFragment) {
                return (EulaPpDialogFragment) fragment;
            }
        }
        return null;
    }

    /** The main screen with the terms accepted, its Settings, About, and a tap on its item linkUrl. */
    private static LauncherActivity tapAboutItem(String linkUrl) {
        // Registers NoRenderers under the DMS authority, so the launch finds a provider there.
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.onTermsAccepted();
        app.getPreferences().setEulaAgreed(true); // no terms dialog of its own at the launch
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        // Switches the settings content to the About list, and idle() lets that transaction finish
        // before the list view is read.
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_ABOUT);
        idle();
        ListView list = settings.getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null builds a fresh row for each position, and the row's tag carries its
            // ListItem.
            View row = list.getAdapter().getView(i, null, list);
            if (linkUrl.equals(((ListItem) row.getTag()).getLinkUrl())) {
                // There is no break, so every row whose linkUrl matches is clicked; if none
                // matches, nothing is tapped and the launcher is still returned.
                list.performItemClick(row, i, i);
            }
        }
        return launcher;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
