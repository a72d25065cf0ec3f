/*
 * Lifecycle contract that follows Fragment's callbacks: creation, view creation,
 * start/resume/pause/stop, state saving, destruction, options menu, activity results and
 * configuration changes. onDestroyView and onConfigurationChanged also take the container
 * ViewGroup, which Fragment's own versions do not.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public interface Presenter {
    public Activity getActivity();
    /**
     * The boolean result reports whether the back press was consumed; FragmentPresenter's default
     * returns false.
     */
    public boolean onBackPressed();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onCreate(Bundle savedInstanceState);
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater);
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);
    public void onActivityCreated(Bundle savedInstanceState);
    public void onStart();
    public void onResume();
    public void onPause();
    public void onStop();

    /**
     * PresenterCallbacks declares this with the same signature, so one method in a class that
     * implements both satisfies both.
     */
    public void onSaveInstanceState(Bundle outState);

    public void onDestroyView(ViewGroup container);
    public void onDestroy();
    public boolean onOptionsItemSelected(MenuItem item);
    public void onConfigurationChanged(ViewGroup container, Configuration newConfig);
}
