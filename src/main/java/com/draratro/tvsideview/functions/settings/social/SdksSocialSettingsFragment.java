/*
 * Social settings list narrowed to the Twitter login. getSettingItems returns only the linkage
 * items, and those are only the login items built by createLoginItems. loginItems is replaced on
 * each createLoginItems call and also receives the item from createLoginItem. loginManager is set
 * to a DefaultSnsLoginChecker in onCreate and used to check the SEN sign-in. Auth changes are
 * posted to the UI thread, and a list click starts login for the clicked row's id.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.draratro.tvsideview.common.csx.calutil.SignInGateway;
import com.draratro.tvsideview.common.util.DeviceTypeUtil;
import com.draratro.tvsideview.functions.settings.list.SettingsItem;
import com.draratro.tvsideview.functions.sns.login.DefaultSnsLoginChecker;
import com.draratro.tvsideview.functions.sns.login.SnsLoginChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Twitterのログイン/ログアウトのみ表示されるFragment
 */
public class SdksSocialSettingsFragment extends SocialSettingsFragment implements AdapterView.OnItemClickListener {

    @Override
    protected void onAuthChanged(final SignInGateway.CsxAuth auth) {

        // With no activity attached, the auth change is dropped.
        Activity a = getActivity();

        if (a == null) {
            return;
        }

        // AuthResultRunnable carries this fragment and the auth value and is posted to run on the
        // UI thread.
        a.runOnUiThread(new AuthResultRunnable(this, auth));
    }

    @Override
    List<SettingsItem> getSettingItems() {
        List<SettingsItem> settingsItems = new ArrayList<SettingsItem>();
        settingsItems.addAll(createLinkageItems());
        return settingsItems;
    }

    @Override
    protected List<SettingsItem> createLinkageItems() {
        List<SettingsItem> settingsItems = new ArrayList<SettingsItem>();
        settingsItems.addAll(createLoginItems());
        return settingsItems;

    }

    @Override
    protected List<SocialItem> createLoginItems() {
        List<SocialItem> socilaItem = new ArrayList<SocialItem>();
        // A new list replaces the old one, so items from earlier calls are dropped.
        loginItems = new ArrayList<SocialItem>();

        // When restricted, both lists stay empty and an empty list is returned.
        if (!DeviceTypeUtil.isTwitterRestricted()) {
            TwitterItem twitter = new TwitterItem(getActivity(), loginCallback, SignInGateway.CsxAuth.TWITTER);
            loginItems.add(twitter);
            socilaItem.add(twitter);
        }

        // The list size is 1 only when the Twitter item was added. Its divider is hidden only if
        // SEN is also signed in.
        if (socilaItem.size() == 1) {
            // twitterしかない場合は表示を変更
            if (loginManager.isSignedIn(SignInGateway.CsxAuth.SEN)) {
                socilaItem.get(0).setDividerVisible(false);
            }
        }

        return socilaItem;
    }

    @Override
    protected SocialItem createLoginItem() {
        SnsLoginChecker checker = new DefaultSnsLoginChecker();

        SocialItem item = null;
        // CsxAuth values are checked in declaration order and the first signed-in one wins.
        // Comparing value() strings gives SEN a SenItem. If none is signed in, null is returned
        // and nothing is added.
        for (SignInGateway.CsxAuth auth : SignInGateway.CsxAuth.values()) {
            if (checker.isSignedIn(auth)) {
                if(auth.value().equals(SignInGateway.CsxAuth.SEN.value())){
                    item = new SenItem(getActivity(), loginCallback, SignInGateway.CsxAuth.SEN);
                }else {
                    item = new SocialItem(getActivity(), loginCallback, auth);
                }
                break;
            }
        }

        if (item != null) {
            loginItems.add(item);
        }
        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate; createLoginItems reads it for the SEN check.
        loginManager = new DefaultSnsLoginChecker();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // A null row means no login is started.
        SettingsItem item = (SettingsItem) adapter.getItemAtPosition(position);

        if (item == null) {
            return;
        }

        // The row's id is handed to tryStartLogin.
        tryStartLogin(item.getId());
    }
}
