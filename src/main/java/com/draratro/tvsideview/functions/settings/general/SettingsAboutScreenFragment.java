/*
 * Shows the About section of the settings list. getListId supplies the item XML and prepareItem
 * fills in the version summary. onItemSelected dispatches taps by item key: terms and privacy open
 * the EULA or privacy dialog for the current channel country, and license information starts the
 * detail activity. A separate group of helpers shows debug facts as snackbars, stepping through
 * them with a tap counter stored on the fragment, and can start a calendar sync through a callback
 * that holds this fragment.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.content.Intent;
import android.support.design.widget.Snackbar;

import com.draratro.tvsideview.common.csx.calutil.CsxCalendarUtil;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.VersionUtils;
import com.draratro.tvsideview.functions.backgroundtasks.EulaPpDialogFragment;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;
import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.items.SettingsItem;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.phone.R;
import com.draratro.txp.csx.CsxConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SettingsAboutScreenFragment extends SettingsTitlableListScreenFragment {
    static final String logTag = SettingsAboutScreenFragment.class.getSimpleName();

    /**
     * Counts debug taps for the life of this fragment instance. cycleDebugInfo reads it modulo 4
     * and post-increments it.
     */
    private int versionInfoTapCount = 0;


    @Override
    protected int getListId() {
        return R.xml.settings_about;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        // The keys are checked with separate ifs rather than else-if; since the keys differ, at
        // most one branch runs per item.
        if (item.getKey().equals("versioninfo")) {
            cycleDebugInfo(false);
        }

        if (item.getKey().equals("terms")) {
            AboutSettingsUtils.showEulaPpDialogWithoutConfirm(getActivity(), EulaPpDialogFragment.EulaPpFlag.EULA, ChannelsUtils.getCurrentCountry());
        }

        if (item.getKey().equals("privacypolicy")) {
            AboutSettingsUtils.showEulaPpDialogWithoutConfirm(getActivity(), EulaPpDialogFragment.EulaPpFlag.PP, ChannelsUtils.getCurrentCountry());
        }

        if (item.getKey().equals("licenseinformation")) {
            Intent intent = new Intent(getActivity(), SettingsDetailedActivity.class);
            // This extra name and value pair selects the license detail content in
            // SettingsDetailedActivity.
            intent.putExtra("settings_tag_detail_activity", "settings_detail_license");
            startActivity(intent);
        }
    }

    @Override
    protected void prepareItem(SettingsItem item) {
        if (item.getKey().equals("versioninfo")) {
            // A RuntimeException while reading the version name is logged and the summary is left
            // unset, so the list still builds.
            try {
                item.setSummary(VersionUtils.getVersionName(getActivity()));
            } catch (RuntimeException e) {
                Logger.e(logTag, e);
            }
        }


    }

    /**
     * Shows the next piece of debug info (build date, endpoints, calendar sync) on each call.
     */
    private void cycleDebugInfo(boolean debugVersion) {
        // With debugVersion true, the first call shows the build date (count 0), then the
        // endpoint, then the back-office address, then a calendar sync. The fifth call wraps back
        // to the build date, because 4 % 4 is 0. With false, nothing happens and the counter does
        // not move.
        if (debugVersion) {
            switch (versionInfoTapCount++ % 4) {
            case 0:
                showMessage("Build Date: " + getBuildDate());
                break;
            case 1:
                showMessage("DradaTec: " + CsxConfig.getBaseEndPoint());
                break;
            case 2:
                showMessage("BackOffice: http://backoffice.example/");
                break;
            case 3:
                syncCsxCalendar(true);
                break;
            }
        }
    }

    private void showMessage(String toastText) {
        // getView is null before the view exists or after it is destroyed. The message is then
        // dropped, and so is its log line.
        if (getView() != null) {
            Snackbar.make(getView(), toastText, Snackbar.LENGTH_SHORT).show();
            Logger.e(logTag, toastText);
        }
    }

    private String getBuildDate() {
        String buildDate = null;
        try {
            // Opens the installed APK at sourceDir as a zip and uses the manifest entry's
            // modification time as the build time.
            File application = new File(getActivity().getApplicationInfo().sourceDir);
            ZipFile zip = new ZipFile(application);
            ZipEntry entry = zip.getEntry("META-INF/MANIFEST.MF");
            // If the manifest entry is missing or an IOException occurs, buildDate stays null, and
            // the caller concatenates it as "null".
            if (entry == null) {
                zip.close();
            } else {
                long time = entry.getTime();
                Date date = new Date(time);
                // Formats as year.month.day hour:minute in the default time zone.
                buildDate = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
                zip.close();
            }
        } catch (IOException e) {
            Logger.e(e);
        }

        return buildDate;
    }

    private void syncCsxCalendar(boolean debugVersion) {
        if (debugVersion) {
            // The callback is given this fragment; what happens on completion is handled in
            // CsxCalendarCallback.
            CsxCalendarUtil.sync(getContext(), new CsxCalendarCallback(this));
        }
    }

    @Override
    public int getTitleResId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_TITLE_ABOUT_STRING;
    }

    @Override
    public String getContentId() {
        return "settings_content_about";
    }

}
