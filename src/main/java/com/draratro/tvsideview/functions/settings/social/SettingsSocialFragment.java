/*
 * Container screen for social settings that hosts one child fragment in R.id.root. It starts with
 * SocialSettingsInitialFragmant, and showChildFragment switches the child, which
 * LoginPromptFragment also uses. Activity results are forwarded to the current child before the
 * superclass handles them.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.functions.settings.SettingsTitlableScreenFragment;
import com.draratro.tvsideview.phone.R;

public class SettingsSocialFragment extends SettingsTitlableScreenFragment {

    @Override
    public int getTitleResId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_SOCIAL_SETTINGS;
    }

    /**
     * Leaves the hosted child fragment in place.
     */
    @Override
    protected void clearContent() {
        // 何もしない
    }

    @Override
    public String getContentKey() {
        return "settings_content_social";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            container.removeAllViews();
        }

        View v = inflater.inflate(R.layout.social_settings_root, container, false);
        // Only when the root holds no fragment, so a child restored with saved state is kept
        // rather than replaced.
        if (getChildFragmentManager().findFragmentById(R.id.root) == null) {
            showChildFragment(new SocialSettingsInitialFragmant());
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result goes to whichever child currently occupies the root, if any.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.root);

        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showChildFragment(Fragment newFragment) {
        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // that the change can be lost if state is restored.
        getChildFragmentManager().beginTransaction()
        .replace(R.id.root, newFragment)
        .commitAllowingStateLoss();
    }
}
