/*
 * Hosts one child fragment in R.id.root under the social settings title, starting with
 * SocialSettingsInitialFragmant and swapped by showChildFragment, which LoginPromptFragment also
 * calls. Activity results that reach this fragment are passed to whichever child currently sits in
 * R.id.root.
 */
package com.draratro.tvsideview.newsettings.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.newsettings.SettingsTitlableScreenFragment;
import com.draratro.tvsideview.phone.R;

public class NewSettingsSocialFragment extends SettingsTitlableScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 過去のビューを削除してから画面を構築する。
        if (container != null) {
            // Clears views left in the container before this layout is inflated into it.
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.social_settings_root, container, false);

        // The initial child is shown only when R.id.root holds no child yet, so a restored child is kept.
        if (getChildFragmentManager().findFragmentById(R.id.root) == null) {
            Fragment fragment = new SocialSettingsInitialFragmant();

            showChildFragment(fragment);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.root);

        if (fragment != null) {
            // The child gets the result before super handles it; when root holds no child, only
            // super sees it.
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showChildFragment(Fragment fragment) {
        // replace removes the current child; commitAllowingStateLoss lets the swap run even after
        // state has been saved, and such a swap can be lost if that state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.root, fragment).commitAllowingStateLoss();
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_SOCIAL_SETTINGS;
    }
}
