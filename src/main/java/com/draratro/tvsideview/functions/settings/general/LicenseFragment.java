package com.draratro.tvsideview.functions.settings.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.tvsideview.common.unlocker.VersionCodeUtils;
import com.draratro.tvsideview.common.util.ConnectivityUtils;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.common.util.TextResourceUtils;
import com.draratro.tvsideview.phone.R;

public class LicenseFragment extends Fragment {

    static final String logTag = LicenseFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any views already in the container are removed first, so only this fragment's layout
        // shows. inflate gets false so the view is returned unattached, for the fragment framework
        // to add.
        if (container != null) {
            container.removeAllViews();
        }

        View mainView = inflater.inflate(R.layout.new_settings_license_fragment, container, false);

        bindViews(mainView);

        return mainView;
    }

    private void bindViews(View mainView) {
        TextView tv = (TextView) mainView.findViewById(R.id.application_name);
        tv.setText(com.draratro.beamly.R.string.IDMR_TEXT_APPLICATION_NAME);

        tv = (TextView) mainView.findViewById(R.id.copyright_text);
        tv.setText(com.draratro.beamly.R.string.IDMR_TEXT_COPYRIGHT_SONY);

        tv = (TextView) mainView.findViewById(R.id.license_info_text);
        // The license text view may be absent from the layout. In that case the body is skipped,
        // but the action bar title is still set below.
        if (tv != null) {
            String licenseText = buildLicenseText();
            int versionId = VersionCodeUtils.getVersionCode(getActivity());
            Logger.d(logTag, "versionCode = " + versionId);
            // Example: a version code of 102000000 or higher takes the span branch, while
            // 101999999 gets plain text.
            if (versionId >= 102000000) {
                licenseText += "\n\n";
                String playerPluginString = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LICENSE_INFOMATION_PLAYER_PLUGIN);

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(licenseText);
                ssb.append(playerPluginString);
                // The span starts at the length of the license text, which already includes the
                // appended blank line, so it covers exactly the plugin string. For example, 500
                // characters of license and 40 of plugin give a span of 500 to 540.
                ssb.setSpan(new LicenseLinkSpan(this), licenseText.length(), licenseText.length() + playerPluginString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(ssb);
                // LinkMovementMethod is what routes taps to the span; without it the text renders
                // but clicking it does nothing.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tv.setText(licenseText);
            }
        }

        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_LICENSE_INFORMATION_STRING);
        }

    }

    private String buildLicenseText() {
        String licenseText;
        licenseText = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LEGAL_GRACENOTE);
        licenseText += "\n\n";

        // The two extra notices are added only when the network check returns false. The region
        // check then picks one of two variants of the second notice.
        if (!ConnectivityUtils.isNetworkAvailable(getActivity())) {
            licenseText += getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LEGAL_TWITTER_STRING);
            licenseText += "\n\n";
            if (RegionUtils.isEpgRegion()) {
                licenseText += getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LEGAL_GOOGLE_STRING);
            } else {
                licenseText += getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LEGAL_GOOGLE_STRING_NOT_EPG_COUNTORY);
            }

        }
        // This separator is added on both paths, so when online the first notice is followed by
        // four newlines in a row.
        licenseText += "\n\n";
        licenseText += getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LEGAL_ESCAPE_CLAUSE_STRING);
        licenseText += "\n\n";
        licenseText += "\n\n";

        // The raw about resource always comes last, after two more separators.
        licenseText += TextResourceUtils.readRaw(getActivity(), R.raw.about);

        Logger.d(logTag, "license : " + licenseText);

        return licenseText;
    }

}
