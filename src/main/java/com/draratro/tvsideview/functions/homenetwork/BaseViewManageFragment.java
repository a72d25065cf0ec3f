/*
 * Base fragment for the home network screens. Once the content view exists, it builds a
 * ManageViewController over the layout's flipper and breadcrumb views. It then passes breadcrumb
 * taps, start and stop, the loading state and the refresh menu item on to that controller. It also
 * initializes the PelneRa view from the layout and gives subclasses thin wrappers that show, hide,
 * pause, resume and send text to it. Both fields are set in onContentViewCreated and cleared in
 * onViewDestroyed, so forwarding and wrapper calls belong between those two points.
 */
package com.draratro.tvsideview.functions.homenetwork;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.homenetwork.view.ActionMenuItem;
import com.draratro.tvsideview.functions.homenetwork.view.ClickableBreadCrumbs;
import com.draratro.tvsideview.functions.pelnera.PelneRa;
import com.draratro.tvsideview.phone.R;

public abstract class BaseViewManageFragment extends FunctionFragment implements ManageViewController.ManageViewListener, ClickableBreadCrumbs.BreadCrumbSelectListener {
    private static final String TAG = BaseViewManageFragment.class.getSimpleName();
    /**
     * Package-private, so same-package classes can reach it directly as well as through
     * getController; it is null before the content view is set up and after onViewDestroyed.
     */
    ManageViewController controller;

    private PelneRa pelneRa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Without this flag the host never calls onCreateOptionsMenu or onOptionsItemSelected for
		// this fragment, so the refresh item would not appear.
		setHasOptionsMenu(true);
		return v;
	}

    @Override
    protected void onContentViewCreated(View aView, Bundle savedInstanceState) {
        super.onContentViewCreated(aView, savedInstanceState);
        ViewFlipper viewFlipper = (ViewFlipper) aView.findViewById(R.id.main_flipper_layout);
        ClickableBreadCrumbs breadCrumbs = (ClickableBreadCrumbs) aView.findViewById(R.id.location);
        // Breadcrumb taps return to onCrumbSelected, which passes the position on to the
        // controller built below.
        breadCrumbs.setOnItemSelectedListener(this);
        controller = new ManageViewController(viewFlipper, breadCrumbs);
        controller.setListener(this);

        pelneRa = (PelneRa) aView.findViewById(R.id.mini_remote);
        pelneRa.initialize();
    }

    @Override
    protected void onViewDestroyed(View aView) {
        // The null check makes a second call, or a call made before setup, skip the release.
        if (controller != null) {
            controller.release();
            controller = null;
        }

        if (null != pelneRa) {
            pelneRa.release();
        }
        // Cleared even when it was already null, so a later wrapper call never finds a stale view.
        pelneRa = null;
        super.onViewDestroyed(aView);
    }

    @Override
    public boolean isLoading() {
        return controller.isLoading();
    }

    @Override
    public void onCrumbSelected(int position) {
        controller.selectCrumb(position);
    }

    @Override
    public void onStart() {
        super.onStart();
        controller.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The controller may already have been cleared by onViewDestroyed, so stop is passed on
        // only while it still exists.
        if (controller != null) {
            controller.stop();
        }
    }

    public void goBack() {
        ((LauncherActivity) getActivity()).onBackPressed();
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    protected abstract String getFunctionKey();

    @Override
    protected int getLayoutResId() {
        return R.layout.homenetwork_fragment;
    }

    @Override
    protected int getFunctionType() {
        return 1;
    }

    protected ManageViewController getController() {
        return controller;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(TAG, "onCreateOptionsMenu");
        // The order is one less than menu_order_small, so this item sorts ahead of items added
        // with that order value.
        MenuItem refreshMenuItem = menu.add(0, R.id.menu_id_refresh, getResources().getInteger(R.integer.menu_order_small) - 1, com.draratro.beamly.R.string.IDMR_TEXT_UPDATE);
        refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The controller receives this wrapper, not the raw MenuItem; onDestroyOptionsMenu later
        // replaces it with null.
        ActionMenuItem updateMenuItem = new ActionMenuItem(getActivity(), refreshMenuItem);
        refreshMenuItem.setOnMenuItemClickListener(new RefreshMenuClickListener(this));
        controller.setRefreshMenuItem(updateMenuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        boolean isConsumed = false;
        // Only the refresh id is consumed; any other id returns false, so the activity or other
        // fragments can still handle it.
        switch (aItem.getItemId()) {

            case R.id.menu_id_refresh:
                controller.refresh();
                isConsumed = true;
                break;

            default:
                break;
        }
        return isConsumed;
    }

    @Override
    protected boolean hasPendingUpdate() {
        return isLoading();
    }

    @Override
    public void updateTitle(String title, boolean needSpinner) {
        // A title that arrives while the fragment is detached, or while the host has no support
        // action bar, is dropped.
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    // In spinner mode the title argument is unused; the spinner-mode flag is
                    // switched only when the host is a LauncherActivity.
                    if (needSpinner) {
                        setUpSpinner();
                        if (getActivity() instanceof LauncherActivity) {
                            ((LauncherActivity) getActivity()).setSpinnerMode(true);
                        }
                    } else {
                        actionBar.setTitle(title);
                        if (getActivity() instanceof LauncherActivity) {
                            ((LauncherActivity) getActivity()).setSpinnerMode(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        if (controller != null) {
            controller.setRefreshMenuItem((ActionMenuItem) null);
        }
    }

    /**
     * Like the wrappers below, this dereferences pelneRa directly, so it must only be called while
     * the view exists.
     */
    public void hidePelneRa() {
        pelneRa.hide();
    }

    protected void sendPelneRaInput(String text) {
        pelneRa.sendText(text);
    }

    protected void stopPelneRa() {
        pelneRa.stop();
    }

    protected void resumePelneRa() {
        pelneRa.resume();
    }

    protected void showPelneRa() {
        pelneRa.show();
    }

    protected boolean isPelneRaActive() {
        return pelneRa.isActive();
    }

}
