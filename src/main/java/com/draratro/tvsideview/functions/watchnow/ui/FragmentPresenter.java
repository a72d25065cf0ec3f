/*
 * Base presenter tied to an owning Fragment that fills in empty defaults for part of the Presenter
 * and PresenterCallbacks lifecycle, leaving the rest abstract for subclasses. getActivity reads
 * through the fragment, so it returns null when there is no owner or the fragment itself has no
 * activity.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

public abstract class FragmentPresenter implements Presenter, PresenterCallbacks {

    public static final String tag = "c";

    public static final String keywordIndexKey = "keyword_index";

    public Fragment fragment;

    public FragmentPresenter(Fragment owner) {
        // string forms are computed and discarded
        toString();
        Objects.toString(owner);
        this.fragment = owner;
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public abstract int getLayoutId();

    @Override
    public FragmentActivity getActivity() {
        if (fragment != null) {
            return fragment.getActivity();
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * An empty hook that belongs to neither interface and that subclasses can override.
     */
    public void onPrepare(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroyView(ViewGroup container) {
    }

    @Override
    public void onDestroy() {
        // Drops the owner, so after this call both getFragment and getActivity return null and any
        // work that needs the fragment must happen first.
        this.fragment = null;
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onCleanup() {
    }

    @Override
    public void onServiceResult(Bundle result) {
    }

    @Override
    public void onConfigurationChanged(ViewGroup container, Configuration newConfig) {
    }

}
