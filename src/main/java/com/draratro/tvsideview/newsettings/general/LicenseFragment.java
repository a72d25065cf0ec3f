/*
 * Fills the license screen with one assembled string. It holds the Gracenote notice, then the
 * third-party service notices unless the region restricts them, then an escape clause, then the
 * raw about resource.
 */
package com.draratro.tvsideview.newsettings.general;

import android.view.View;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.Logger2;
import com.draratro.tvsideview.common.util.ResourceUtil;
import com.draratro.tvsideview.newsettings.common.NewSettingsDetailedFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ServiceRegionUtil;

public class LicenseFragment extends NewSettingsDetailedFragment {
    private static final String TAG = LicenseFragment.class.getSimpleName();

    @Override
    protected void setupView(View view) {
        TextView textView = (TextView) view.findViewById(R.id.license_info_text);
        // If the layout lacks this view, the license text is never built, but the title is still
        // set.
        if (textView != null) {
            textView.setText(buildLicenseText());
        }
        setTitle(R.string.IDMR_TEXT_LICENSE_INFORMATION_STRING);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_settings_license_fragment;
    }

    private String buildLicenseText() {
        String gracenoteText = getResources().getString(R.string.IDMR_TEXT_LEGAL_GRACENOTE);
        String header = gracenoteText + "\n\n";
        // In a restricted region only the header is kept. Otherwise the Facebook, Twitter, Netflix
        // and Google notices follow, each ending in two newlines, so a blank line separates them.
        String withServices = ServiceRegionUtil.isThirdPartyServiceRestricted(getActivity()) ? header : (((((((header + getResources().getString(R.string.IDMR_TEXT_LEGAL_FACEBOOK_STRING)) + "\n\n") + getResources().getString(R.string.IDMR_TEXT_LEGAL_TWITTER_STRING)) + "\n\n") + getResources().getString(R.string.IDMR_TEXT_LEGAL_NETFLIX_STRING)) + "\n\n") + getResources().getString(R.string.IDMR_TEXT_LEGAL_GOOGLE_STRING)) + "\n\n";
        // The four newlines leave a wider gap between the legal notices and the about text.
        String withClause = (withServices + getResources().getString(R.string.IDMR_TEXT_LEGAL_ESCAPE_CLAUSE_STRING)) + "\n\n\n\n";
        String aboutText = ResourceUtil.readRawResource(getActivity(), R.raw.about);
        String license = withClause + aboutText;
        Logger2.info(TAG, "license : " + license);
        return license;
    }
}
