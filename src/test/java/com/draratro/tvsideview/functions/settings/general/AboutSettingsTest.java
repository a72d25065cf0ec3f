package com.draratro.tvsideview.functions.settings.general;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, About, License information: the app information page shows the open-source licences. */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsTest {

    @Test
    public void theLicenceItemShowsTheAppInformationWithTheLicences() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        app.onTermsAccepted();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:settings", null, ExecuteType.launcher);
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_ABOUT);
        idle();
        ListView list = settings.getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("licenseinformation".equals(((ListItem) row.getTag()).getLinkUrl())) {
                list.performItemClick(row, i, i);
            }
        }

        SettingsDetailedActivity detail = Robolectric.buildActivity(SettingsDetailedActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        TextView text = detail.findViewById(R.id.about_text);
        String licences = text.getText().toString();
        assertTrue(licences.startsWith(app.getString(R.string.IDSP_TEXT_ABOUT_DESCRIPTION)));
        assertTrue(licences.endsWith(DemoAssets.readRawResourceText(app, R.raw.osslicense)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
