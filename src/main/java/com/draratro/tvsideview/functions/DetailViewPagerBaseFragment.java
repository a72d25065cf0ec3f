/*
 * Builds a tabbed detail screen around a ViewPager. onCreateView inflates the tab layout, inserts
 * a function-button bar into the host activity's controllers area and looks up the activity's
 * mini-remote views, and subclasses then install a pager adapter through setupPager. A child
 * ShareInfoHolderFragment holds what to share: shareItem or shareAiring fill it, and it is used
 * when the share menu item is tapped. Menu changes requested before the options menu exists are
 * queued in pendingMenuActions and run once onCreateOptionsMenu supplies the menu. onDestroyView
 * releases the remotes and the bar, removes the injected buttons view and drops view references,
 * and several UI helpers check the base class's viewDestroyed flag to return early after that.
 */
package com.draratro.tvsideview.functions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ItemType;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.dmcminiremote.DmcPelneRa;
import com.draratro.tvsideview.functions.pelnera.PelneRa;
import com.draratro.tvsideview.functions.sns.share.ShareInfoHolderFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.DeviceUtil;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class DetailViewPagerBaseFragment extends BaseForAllDetailsFragment {

    static final String TAG = DetailViewPagerBaseFragment.class.getSimpleName();

    public DetailFunctionBar functionBar;
    protected View progressView;
    protected View rootView;
    private View functionButtonsView;
    protected ViewPager viewPager;
    private TextView errorView;

    /**
     * Set in onAttach and cleared in onDetach, so dispatchOnUi can reach the activity only while
     * the fragment is attached.
     */
    public FragmentActivity fragmentActivity;

    /**
     * False by default; when true, onDestroyView calls stopAndDestroyFragments.
     */
    private boolean stopFragmentsOnDestroy;

    /**
     * The default returns null, which makes stopAndDestroyFragments do nothing; subclasses
     * override it to supply the adapter whose pages should be stopped.
     */
    protected FragmentStatePagerAdapter createPagerAdapter() {
        return null;
    }

    /**
     * @param stopFragmentsOnDestroy {@code true}を設定するとonDestroyView()を呼んだタイミングで子フラグメントのonStop()とonDestroyView()を呼ぶ。
     *                               {@code false}を設定すると子フラグメントに対しては何もしない。
     */
    public void setStopFragmentsOnDestroy(boolean stopFragmentsOnDestroy) {
        this.stopFragmentsOnDestroy = stopFragmentsOnDestroy;
    }

    Menu optionsMenu;
    private ShareInfoHolderFragment shareInfoHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added with no container or tag, it lives as a headless child that keeps share data;
        // commitAllowingStateLoss avoids the exception a plain commit throws once state has been
        // saved.
        shareInfoHolder = new ShareInfoHolderFragment();
        getChildFragmentManager().beginTransaction().add(shareInfoHolder, null).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.detail_activity_tabs, container, false);

        // The buttons view is added to the activity rather than to rootView, so it is inflated
        // only when none is held; clearViews removes it and nulls the field in onDestroyView, so
        // each view cycle adds a new one.
        if (functionButtonsView == null) {
            addFunctionButtons(inflater);
        }
        progressView = rootView.findViewById(R.id.details_progress);

        // function bar
        functionBar = new DetailFunctionBar(functionButtonsView.findViewById(R.id.function_buttons_detail));

        viewPager = (ViewPager) rootView.findViewById(R.id.detail_pager);
        errorView = (TextView) rootView.findViewById(R.id.error);

        // Both remotes belong to the activity layout; either lookup may return null, and
        // onDestroyView checks each before releasing it.
        dmcPelneRa = (DmcPelneRa) getActivity().findViewById(R.id.dmc_mini_remote);
        pelneRa = (PelneRa) getActivity().findViewById(R.id.mini_remote);

        setHasOptionsMenu(true);
        // Makes the activity's controllers frame visible, the same frame that holds the function
        // buttons.
        onDownloadStopped();
        applyDetailPadding();

        return rootView;
    }

    protected void setupPager(PagerAdapter adapter) {
        setupPager(adapter, true);
    }

    protected void setupPager(PagerAdapter adapter, boolean offscreenPageLimit) {
        setupPager(adapter, offscreenPageLimit, true);
    }

    /**
     * When isNewAdapter is false and the adapter is non-null, the adapter is refreshed through
     * notifyDataSetChanged rather than reinstalled; a null adapter is always set directly, which
     * empties the pager.
     */
    protected void setupPager(PagerAdapter adapter, boolean offscreenPageLimit, boolean isNewAdapter) {
        // Returns without effect before onCreateView or after onDestroyView, when viewPager is
        // null.
        if (viewPager == null) {
            return;
        }

        if (isNewAdapter || adapter == null) {
            viewPager.setAdapter(adapter);
        } else {
            notifyAdapterSafely(adapter);
        }

        // Keep 2 pages on each side of the current page
        if (offscreenPageLimit) {
            // With two pages retained on each side, up to five pages stay alive: the current one
            // plus two either side.
            viewPager.setOffscreenPageLimit(2);
        }

        viewPager.setOnPageChangeListener(new PagerChangeListener(this, adapter));

        viewPager.clearOnPageChangeListeners();

        ((DetailActivity) getActivity()).setViewPager(viewPager);
    }

    /**
     * If notifyDataSetChanged throws a NullPointerException, the refresh is posted to the base
     * class Handler as an AdapterRetryTask, so it runs on a later turn of the main loop.
     */
    private void notifyAdapterSafely(PagerAdapter adapter) {
        try {
            adapter.notifyDataSetChanged();
        } catch (final NullPointerException e) {
            Logger.error(TAG, "NullPointerException caught! retry later");
            // retry later
            getHandler().post(new AdapterRetryTask(this, adapter));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (dmcPelneRa != null) {
            dmcPelneRa.pause();
            dmcPelneRa = null;
        }
        if (pelneRa != null) {
            pelneRa.release();
            pelneRa = null;
        }

        // Child pages are stopped only when setStopFragmentsOnDestroy(true) was called.
        if (stopFragmentsOnDestroy) {
            stopAndDestroyFragments();
        }

        functionBar.release();
        functionBar = null;

        // Detaches the function-buttons view from the activity's controllers frame, so the next
        // onCreateView inflates and adds a new one.
        clearViews();

        rootView = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        shareInfoHolder = null;

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu = menu;

        // The share item is added only when the device reports share support and the fragment is
        // attached, since getResources needs a host.
        if (isShareSupported() && isAdded()) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_id_share, getResources().getInteger(
                            R.integer.menu_order_small), com.draratro.beamly.R.string.IDMR_TEXT_BUTTON_SHARE
            );
            menuItem.setIcon(com.draratro.beamly.R.drawable.ic_actionbar_share);
            // Always shown on the action bar rather than in the overflow.
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setEnabled(true);
        }

        // Run the actions queued while the menu was not available
        if (optionsMenu != null) {
            // optionsMenu was just assigned from the menu argument, so queued actions run on every
            // call where that menu is non-null.
            runPendingMenuActions();
        }
    }

    private void runPendingMenuActions() {
        // callWhenMenuReady takes the same lock, so no task can be added between the iteration and
        // the clear and then lost.
        synchronized (pendingMenuActions) {
            Iterator<Runnable> iterator = pendingMenuActions.iterator();

            while (iterator.hasNext()) {
                Runnable action = iterator.next();
                // Each action runs while the lock is held; an action that itself calls
                // callWhenMenuReady finds optionsMenu set and runs at once instead of changing the
                // list mid-iteration.
                action.run();
            }

            pendingMenuActions.clear();
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        // With the reference cleared, later callWhenMenuReady calls go back to the queue until a
        // new menu is created.
        optionsMenu = null;
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_id_share:
                shareContent();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void shareContent() {
        final Context context = getActivity();
        // getActivity is null once the fragment is detached, and then the tap is ignored and not
        // tracked.
        if (context != null) {
            ((TvSideView) context.getApplicationContext()).getUsageTracker().onShareClicked();

            if (shareInfoHolder != null) {
                shareInfoHolder.share();
            }
        }
    }

    protected void stopAndDestroyFragments() {
        // The adapter comes from createPagerAdapter rather than from viewPager, and each page
        // fragment is obtained through its getItem for indexes 0 to getCount minus one; with the
        // default null adapter nothing happens.
        FragmentStatePagerAdapter adapter = createPagerAdapter();
        if (adapter != null) {
            int pageCount = adapter.getCount();

            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                Fragment fragment = adapter.getItem(pageIndex);
                if (fragment != null) {
                    fragment.onStop();
                    fragment.onDestroyView();
                }
            }
        }
    }

    public boolean isPhoneScreen() {
        return ScreenUtil.isPhoneScreen(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentActivity = getActivity();
    }

    @Override
    public void onDetach() {
        fragmentActivity = null;
        super.onDetach();
    }

    /**
     * Skipped once the view is destroyed; otherwise the progress change is handed to the
     * activity's UI thread as a ProgressUpdateTask, so a worker thread can call this.
     */
    protected void dispatchOnUi(boolean showProgress) {
        if (isViewDestroyed()) {
            return;
        }

        fragmentActivity.runOnUiThread(new ProgressUpdateTask(this, showProgress));
    }

    protected boolean isTabsEnabled() {
        return true;
    }

    /**
     * Needs a live view, because progressView is null before onCreateView and after onDestroyView.
     */
    protected void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    protected boolean isProgressVisible() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    protected void refreshFunctionBar() {
        if (isViewDestroyed()) {
            return;
        }

        functionBar.refresh();
    }

    protected View getFunctionBarView() {
        return functionBar.getView();
    }

    protected void showError(int resId) {
        if (errorView != null) {
            errorView.setText(resId);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns page 0 instead of reading the pager once the view is destroyed.
     */
    protected int getCurrentPage() {
        return isViewDestroyed() ? 0 : viewPager.getCurrentItem();
    }

    protected void setCurrentPage(int currentPage, boolean smoothScroll) {
        if (isViewDestroyed()) {
            return;
        }

        // If the pager throws IndexOutOfBoundsException, the exception is logged and not passed
        // on.
        try {
            viewPager.setCurrentItem(currentPage, smoothScroll);
        } catch (IndexOutOfBoundsException ex) {
            Logger.logException(TAG, ex);
        }
    }

    /**
     * shareInfoHolder exists from onCreate until onDestroy, so both share setters work only in
     * that window.
     */
    protected void shareItem(String title, String description, String imageUrl, ItemType itemType) {
        shareInfoHolder.setItemShareInfo(title, description, imageUrl, itemType);
    }

    protected void shareAiring(String contentId, String title, String detail, ParceAiring parceAiring, String deviceId) {
        shareInfoHolder.setAiringShareInfo(contentId, title, detail, parceAiring, deviceId);
    }

    /**
     * Guarded by its own monitor; callWhenMenuReady fills it while no menu exists, and
     * runPendingMenuActions empties it.
     */
    private final ArrayList<Runnable> pendingMenuActions = new ArrayList<Runnable>();

    /**
     * With a menu present, the MenuReadyTask runs at once on the calling thread; otherwise it is
     * queued, so two calls made before onCreateOptionsMenu both run, in order, when the menu
     * arrives.
     */
    public void callWhenMenuReady(boolean readyToChange) {
        Runnable changeTask = new MenuReadyTask(this, readyToChange);
        if (optionsMenu != null) {
            changeTask.run();
        } else {
            synchronized (pendingMenuActions) {
                pendingMenuActions.add(changeTask);
            }

        }
    }

    private void clearViews() {
        // The buttons view sits in the activity's controllers frame, so it is removed from its
        // ViewGroup parent there, not from rootView.
        if (functionButtonsView != null && functionButtonsView.getParent() instanceof ViewGroup) {
            ((ViewGroup) functionButtonsView.getParent()).removeView(functionButtonsView);
        }
        functionButtonsView = null;
        progressView = null;
        viewPager = null;
        errorView = null;
    }

    /**
     * Looked up from the activity in onCreateView; onDestroyView pauses dmcPelneRa and releases
     * pelneRa, while resumePelneRa and pausePelneRa act only on dmcPelneRa.
     */
    private DmcPelneRa dmcPelneRa;

    private PelneRa pelneRa;

    public void resumePelneRa() {
        if (dmcPelneRa != null) {
            dmcPelneRa.resume();
        }
    }

    public void pausePelneRa() {
        if (dmcPelneRa != null) {
            dmcPelneRa.pause();
        }
    }

    protected boolean isShareSupported() {
        return DeviceUtil.isShareAvailable();
    }

    /**
     * Detaching and attaching in one transaction runs onDestroyView and onCreateView again, so the
     * layout and the function-button bar are rebuilt for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-create the view by detaching and re-attaching this fragment
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    private void onDownloadStopped() {
        View controllers = getActivity().findViewById(R.id.controllers);
        controllers.setVisibility(View.VISIBLE);
    }

    private void applyDetailPadding() {
        Activity activity = getActivity();
        // Padding is zeroed only when the host is a DetailActivity; other hosts keep their
        // container padding.
        if (activity instanceof DetailActivity) {
            View view = activity.findViewById(R.id.fragment_container);
            view.setPadding(0, 0, 0, 0);
        }
    }

    private void addFunctionButtons(LayoutInflater inflater) {
        // Function buttons are placed at the bottom of the activity's controllers area
        FrameLayout root = (FrameLayout) getActivity().findViewById(R.id.controllers);
        // Inflated without a parent, so its layout params are set below: full width, content
        // height, pinned to the bottom of the frame.
        this.functionButtonsView = inflater.inflate(R.layout.detail_function_buttons, null);
        // Given the function_buttons_detail id so that onCreateView can find it by that id when
        // building DetailFunctionBar.
        functionButtonsView.setId(R.id.function_buttons_detail);
        functionButtonsView.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        functionButtonsView.setLayoutParams(params);
        // Index 0 puts it first in the frame's child order, so children added later draw above it.
        root.addView(functionButtonsView, 0);
    }
}
