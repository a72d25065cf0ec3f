/*
 * Base for settings detail screens: onCreateView inflates the layout the subclass names, then
 * passes the view to initViews for wiring. The two setActionBarTitle overloads change the host
 * activity's action bar title.
 */
package com.draratro.tvsideview.newsettings.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public abstract class NewSettingsDetailedFragment extends SherlockFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empties the container first. A null container skips this step.
        if (container != null) {
            container.removeAllViews();
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        initViews(view);

        return view;
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews(View view);

    /**
     * Does nothing when the host is not a SherlockFragmentActivity or has no action bar. The int
     * overload below follows the same rule with a string resource.
     */
    protected void setActionBarTitle(final String title) {
        if (getActivity() instanceof SherlockFragmentActivity) {
            ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    protected void setActionBarTitle(final int resId) {
        if (getActivity() instanceof SherlockFragmentActivity) {
            ActionBar actionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(resId);
            }
        }
    }
}
