/*
 * Base for each settings page: a page gives a tag, a title resource and a loadData step, which
 * runs once the activity is created, after the footer is shown on wide screens and hidden on
 * phones.
 */
package app.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.util.ScreenUtil;

public abstract class SettingsItemFragment extends Fragment {
    public abstract String getFragmentTag();

    public abstract int getTitleResId();

    public abstract void loadData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof LauncherActivity) {
            LauncherActivity activity = (LauncherActivity) getActivity();
            activity.setFooterVisible(isWideScreen(activity));
        }
        loadData();
    }

    /**
     * Subclasses may override what counts as wide.
     */
    public boolean isWideScreen(Context context) {
        return !ScreenUtil.isPhoneScreen(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and reattaching rebuilds this page's view for the new configuration.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }
}
