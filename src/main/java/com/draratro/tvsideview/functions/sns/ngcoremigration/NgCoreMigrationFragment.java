/*
 * Hosts the social settings flow as a child fragment in its own layout. It also forwards activity
 * results to that child, because results are otherwise only delivered to the fragment that
 * receives them here.
 */
package com.draratro.tvsideview.functions.sns.ngcoremigration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.functions.settings.social.SocialSettingsInitialFragmant;
import com.draratro.tvsideview.phone.R;

public class NgCoreMigrationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        if (container != null) {
            // Views already in the container are cleared before this fragment's layout is
            // inflated.
            container.removeAllViews();
        }

        View v = inflater.inflate(R.layout.social_settings_root, container, false);
        SocialSettingsInitialFragmant socialSettingsInitialFragmant = new SocialSettingsInitialFragmant();
        // The transaction is committed asynchronously, so it runs after this view is returned and
        // R.id.root exists. Every new view starts the flow again at the initial fragment.
        replaceChildFragment(socialSettingsInitialFragmant);

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child found in R.id.root receives the result first, then the default handling runs.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.root);
        if (null != fragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void replaceChildFragment(Fragment fragment) {
        FragmentManager cfm = getChildFragmentManager();
        FragmentTransaction ft = cfm.beginTransaction();
        ft.replace(R.id.root, fragment);
        ft.commitAllowingStateLoss();
    }
}
