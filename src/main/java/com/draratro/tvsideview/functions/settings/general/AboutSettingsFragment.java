/*
 * Backs the About settings list. It fills in the version name and version code subtitles, disables
 * the privacy policy item outside Japan, and routes taps to the terms and privacy dialogs, the
 * license detail screen or the rotating build info snackbars. The rotation keeps its position in
 * clickCount between calls, and getBuildDate reads a timestamp from the installed package archive.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.functions.backgroundtasks.EulaPpDialogFragment;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.txp.csx.CsxConfig;

import app.settings.ListSettingsFragment;
import ui.widgets.ListItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutSettingsFragment extends ListSettingsFragment{

    public static final String TAG = "e";

    /**
     * Counts the build info snackbars shown so far. Only showNextBuildInfo with release true
     * advances it, and its value modulo 3 picks the next message.
     */
    public int clickCount = 0;

    @Override
    public String getFragmentTag() {
        return "settings_content_about";
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_ABOUT_TITLE;
    }

    @Override
    public int getListKey() {
        return R.xml.settings_about;
    }

    @Override
    public void updateItem(ListItem item) {
        // If a version lookup throws, the exception is swallowed and the item keeps whatever
        // subtitle it already had.
        if (item.getLinkUrl().equals("versioninfo")) {
            try {
                item.setSubtitle(AppPackageUtil.getVersionName(getActivity()));
            } catch (RuntimeException e) {
                // do nothing
            }
        }
        if (item.getLinkUrl().equals("versioncode")) {
            try {
                item.setSubtitle(String.valueOf(AppPackageUtil.getVersionCode(getActivity())));
            } catch (RuntimeException e) {
                // do nothing
            }
        }
        if (item.getLinkUrl().equals("privacypolicy")) {
            if (!CountryChecks.isJapan()) {
                // Only allow the PP for Japan
                item.setDisabled(true);
            }
        }
    }

    @Override
    public void onItemSelected(ListItem item) {
        if (item.getLinkUrl().equals("versioninfo")) {
            showNextBuildInfo(false);
        }
        if (item.getLinkUrl().equals("terms")) {
            // Both legal dialogs get the currently selected channel country, so the terms and
            // privacy text follow that setting.
            AboutSettingsUtils.showEulaPpDialogWithoutConfirm(getActivity(), EulaPpDialogFragment.EulaPpFlag.EULA,
                ChannelsUtils.getCurrentCountry());
        }
        if (item.getLinkUrl().equals("privacypolicy")) {
            AboutSettingsUtils.showEulaPpDialogWithoutConfirm(getActivity(), EulaPpDialogFragment.EulaPpFlag.PP,
                ChannelsUtils.getCurrentCountry());
        }
        if (item.getLinkUrl().equals("licenseinformation")) {
            Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
            // The extra tells SettingsDetailedActivity which detail screen to open.
            intent.putExtra("settings_tag_detail_activity", "settings_detail_license");
            startActivity(intent);
        }
    }

    /**
     * Returns the build time as "yyyy.MM.dd HH:mm", using the time stored for the manifest entry
     * inside the app's own package file. Returns null when that entry is missing or the file can't
     * be read.
     */
    public final String getBuildDate() {
        String ret = null;

        try {
            ZipFile zf = new ZipFile(new File(getActivity().getApplicationInfo().sourceDir));
            ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");

            if (ze == null) {
                // The zip is closed on this early return as well, because the later close is never
                // reached.
                zf.close();
                return null;
            }
            // The entry time is in milliseconds since the epoch, and SimpleDateFormat formats it
            // in the device's default time zone.
            long time = ze.getTime();
            Date date = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            ret = sdf.format(date);
            zf.close();
        } catch (IOException e) {
        }
        // A read failure leaves ret null, so callers get null just as they do for a missing entry.
        return ret;
    }

    /**
     * Only when release is true does each call show the next of three snackbars, chosen by
     * clickCount % 3: 0 build date, 1 DradaTec endpoint, 2 BackOffice. For example, the fourth
     * call (count 3) shows the date again.
     */
    public final void showNextBuildInfo(boolean release) {
        if (release) {
            // Post-increment means the first call uses 0, so the sequence starts with the build
            // date.
            switch (clickCount++ % 3) {
            case 0:
                showSnackbar("Build Date: " + getBuildDate());
                break;
            case 1:
                showSnackbar("DradaTec: " + CsxConfig.getBaseEndPoint());
                break;
            case 2:
                showSnackbar("BackOffice: http://backoffice.example/");
                break;
            }
        }
    }

    public final void showSnackbar(String text) {
        // Without a view there is nothing to anchor the snackbar to, so the call does nothing.
        if (getView() == null) {
            return;
        }
        Snackbar.make(getView(),text, Snackbar.LENGTH_SHORT).show();
    }
}
