/*
 * Shows the privacy policy. The view comes from GeneralSettings.createPrivacyPolicyView, which
 * receives this fragment as its BackPressListener, and a back request from that view is passed on
 * to the host activity.
 */
package com.draratro.tvsideview.newsettings.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.phone.R;

public class PrivacyPolicyFragment extends SherlockFragment implements BackPressListener {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setActionBarTitle();
        return GeneralSettings.createPrivacyPolicyView(getActivity(), this);
    }

    private void setActionBarTitle() {
        getSherlockActivity().getSupportActionBar().setTitle(R.string.IDMR_TEXT_PRIVACY_POLICY_STRING);
    }

    @Override
    public void onBackRequested() {
        // A detached fragment has no activity, so the request is dropped instead of throwing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
