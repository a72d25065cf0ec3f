/*
 * Concrete settings host that keeps a title view from its layout and picks the page to show. On
 * phones refreshContent shows one page at a time; on wider screens it also puts a new
 * SettingsHeaderFragment into settings_header, passing it the chosen tag, and shows the page
 * beside it.
 */
package app.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.general.SettingsHeaderFragment;
import com.draratro.util.ScreenUtil;

public class SettingsFragment extends SettingsBaseFragment {
    public TextView titleView = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.contentView.removeAllViews();
        // Re-inflates the layout so the new configuration's resources apply; the old titleView
        // left with the removed views, so it is fetched again before refreshContent.
        View view = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(getLayoutResource(), null);
        this.contentView.addView(view);
        this.contentView.invalidate();
        this.titleView = (TextView) view.findViewById(R.id.settings_title);
        refreshContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.titleView = (TextView) view.findViewById(R.id.settings_title);
        return view;
    }

    @Override
    public void onDestroyView() {
        this.titleView = null;
        this.contentView = null;
        super.onDestroyView();
    }

    @Override
    public void refreshContent() {
        // No page yet gives the header on a phone and the general page otherwise; with a page
        // shown, a phone keeps its tag, and a wider screen keeps it unless it is the header, which
        // becomes the general page.
        String tag = SettingsKeys.SETTINGS_CONTENT_GENERAL;
        if (this.currentFragment == null) {
            if (ScreenUtil.isPhoneScreen(getContext())) {
                tag = SettingsKeys.SETTINGS_CONTENT_HEADER;
            }
        } else {
            String currentten = this.currentFragment.getFragmentTag();
            if (ScreenUtil.isPhoneScreen(getContext()) || !currentten.equals(SettingsKeys.SETTINGS_CONTENT_HEADER)) {
                tag = currentten;
            }
        }
        if (ScreenUtil.isPhoneScreen(getContext())) {
            showContent(tag);
            return;
        }
        // On wider screens the action bar keeps this default title, since setTitle2 then writes
        // page titles only into titleView.
        setDefaultTitle();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = new SettingsHeaderFragment();
        Bundle args = new Bundle();
        args.putString(SettingsKeys.SETTINGS_CURRENT_FRAGMENT_TAG, tag);
        fragment.setArguments(args);
        transaction.replace(R.id.settings_header, fragment);
        transaction.commitAllowingStateLoss();
        showContent(tag);
    }

    @Override
    public void setTitle2(int strId) {
        if (ScreenUtil.isPhoneScreen(getContext())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(strId));
        } else if (this.titleView != null) {
            this.titleView.setText(getString(strId));
        }
    }

    public void setDefaultTitle() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.ONM_SETTINGS_07);
    }
}
