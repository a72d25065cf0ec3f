package com.draratro.tvsideview.functions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.detail.DetailFunctionBar;
import com.draratro.tvsideview.functions.dmcminiremote.DmcPelneRa;
import com.draratro.tvsideview.functions.pelnera.PelneRa;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailPageFragment extends LifecycleFragment {

    public static final String TAG = "c";

    public View rootView;

    /**
     * Remote related Field.
     */
    public DmcPelneRa dmcPelneRa;
    public PelneRa pelneRa;
    public FragmentActivity activity;

    /**
     * View related field.
     */
    public View emptyView;
    public TextView messageView;

    /**
     * onConfigurationChanged clears this, so the next announceForAccessibility call is skipped
     * once and sets it back to true.
     */
    public boolean firstLayout = true;

    /**
     * When set, the pages of the adapter are stopped as the view is destroyed.
     */
    public boolean restoringPage;
    public ViewPager viewPager;
    public DetailFunctionBar functionBar;
    public View tabBarView;

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Make message view visible and set content of it's {@link TextView} to parameter
     * passed in. Does nothing if message view is null.
     *
     * @param resId Resource id of the text to be shown in message view.
     */
    public void showMessage(int resId) {
        if (messageView == null) {
            return;
        }
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
    }

    public final void showContainer() {
        getActivity().findViewById(R.id.container).setVisibility(View.VISIBLE);
    }

    /**
     * Suspend the dmc mini remote. Does nothing if it is null.
     */
    public void pauseRemote() {
        if (dmcPelneRa == null) {
            return;
        }

        dmcPelneRa.cancelPositionTimer();
    }

    /**
     * Hide the bottom function bar (the activity option view)
     */
    public void hideDetailBar() {
        // functionBar is only set while a view exists, so this check avoids a null dereference.
        if (!isViewDestroyed()) {
            functionBar.hideBar();
        }
    }

    /**
     * Hide the empty view (the view shown when there is not data in this fragment page)
     */
    public void hideEmptyView() {
        // Requires a live view, since emptyView is null before onCreateView and after
        // onDestroyView.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Get the current page of this fragment, this is only applicable for ViewPager
     *
     * @return The page number of the viewPager
     */
    public int getCurrentPage() {
        // Returns 0 when there is no view.
        return isViewDestroyed() ? 0 : viewPager.getCurrentItem();
    }

    /**
     * The subclass can set / implement the PagerAdapater that this fragment have
     *
     * @return The PagerAdapter that is set for this fragment
     */
    public FragmentStatePagerAdapter createPagerAdapter() {
        return null;
    }

    /**
     * @return the function bar of this fragment
     */
    public View getFunctionBarView() {
        // Requires a live view, since functionBar is null otherwise.
        return functionBar.root;
    }

    /**
     * Hide the message view.
     * Does nothing if message view is null.
     */
    public void hideMessage() {
        if (messageView == null) {
            return;
        }
        messageView.setVisibility(View.GONE);
    }

    /**
     * Add a tab bar to the page
     *
     * @param inflater The inflater from the fragment.
     */
    public final void addTabBar(LayoutInflater inflater) {
        FrameLayout container = (FrameLayout) getActivity().findViewById(R.id.container);

        // The tab bar lives in the activity container, not in rootView. It is placed at index 0,
        // aligned to the bottom, and starts hidden.
        tabBarView = inflater.inflate(R.layout.detail_page_tab_bar, null);
        tabBarView.setId(R.id.tabbar);

        tabBarView.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        params.gravity = Gravity.BOTTOM;
        tabBarView.setLayoutParams(params);

        container.addView(tabBarView, 0);
    }

    /**
     * Set PagerAdapter to ViewPager instance inside.
     *
     * @param adapter PagerAdapter instance to be set.
     */
    public void setAdapter(PagerAdapter adapter) {
        setAdapterWithLimit(adapter, true);
    }

    /**
     * Set PagerAdapter to ViewPager instance inside.
     *
     * @param adapter           PagerAdapter instance to be set.
     * @param setOffscreenLimit Whether the offscreen page limit of the ViewPager is set.
     */
    public void setAdapterWithLimit(PagerAdapter adapter, boolean setOffscreenLimit) {
        setPagerAdapter(adapter, setOffscreenLimit, true);
    }

    public void setPagerAdapter(final PagerAdapter a,
                                boolean setOffscreenLimit, boolean recreate) {
        // Does nothing without a view pager. The host must be a DetailActivity, which is cast at
        // the end.
        if (viewPager == null) {
            return;
        }

        // A null adapter is always set directly, because notifyAdapter needs an instance.
        if (recreate || a == null) {
            viewPager.setAdapter(a);
        } else {
            notifyAdapter(a);
        }

        if (setOffscreenLimit) {
            // Keeps two pages on each side of the current one alive, so up to five pages exist at
            // once.
            viewPager.setOffscreenPageLimit(2);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter must be a FragmentStatePagerAdapter whose items are
                // LifecycleFragment instances, or these casts throw when a page is selected.
                if (a != null) {
                    LifecycleFragment f = (LifecycleFragment) ((FragmentStatePagerAdapter) a).getItem(position);
                    f.onBecomeVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.clearOnPageChangeListeners();
        ((DetailActivity) getActivity()).setupTabsWithPager(viewPager);
    }

    /**
     * Check if the function bar should be shown or not, the subclass can use this function
     * to determine if any change to the function bar is needed
     *
     * @return true if function bar if need to be showed, other wise false
     */
    public boolean shouldShowBar() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and reattaching rebuilds this fragment's view for the new configuration.
        // firstLayout is cleared first so that the next accessibility announcement is skipped.
        firstLayout = false;
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.detail_page_layout, container, false);

        // functionBar below wraps the tab bar, so tabBarView must be set before the bar is built.
        if (tabBarView == null) {
            addTabBar(inflater);
        }

        emptyView = rootView.findViewById(R.id.emptyview);

        functionBar = new DetailFunctionBar(
                tabBarView.findViewById(R.id.tabbar),
                getContext()
        );

        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        messageView = (TextView) rootView.findViewById(R.id.message);

        // The remotes are looked up in the activity layout and may be null; every use checks for
        // null.
        dmcPelneRa = (DmcPelneRa) getActivity().findViewById(R.id.dmc_mini_remote);
        pelneRa = (PelneRa) getActivity().findViewById(R.id.mini_remote);

        setHasOptionsMenu(true);
        showContainer();
        applyPadding();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Remotes, the function bar and the view references are all released before super, which
        // emits DESTROY_VIEW and sets viewDestroyed.
        if (dmcPelneRa != null) {
            dmcPelneRa.cancelPositionTimer();
            dmcPelneRa = null;
        }

        if (pelneRa != null) {
            pelneRa.hide();
            pelneRa = null;
        }

        if (restoringPage) {
            stopPages();
        }

        functionBar.release();
        functionBar = null;
        if (tabBarView != null && tabBarView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tabBarView.getParent()).removeView(tabBarView);
        }
        clearViews();
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean isPhoneScreen() {
        return ScreenUtil.isPhoneScreen(getActivity());
    }

    /**
     * Check whether the empty view is currently shown
     *
     * @return true if empty view is visible, otherwise false
     */
    public boolean isEmptyViewShown() {
        // Requires a live view, like hideEmptyView.
        return emptyView.getVisibility() == View.VISIBLE;
    }

    /**
     * Restore the dmc mini remote. Does nothing if it is null.
     */
    public void resumeRemote() {
        if (dmcPelneRa == null) {
            return;
        }

        if (dmcPelneRa.isRemoteShown()) {
            dmcPelneRa.startPositionTimer();
        }
    }

    /**
     * Remove reference to all views we have hold
     */
    public final void clearViews() {
        tabBarView = null;
        emptyView = null;
        viewPager = null;
        messageView = null;
    }

    public void stopPages() {
        // Does nothing with the default createPagerAdapter, which returns null. onDestroyView
        // calls this when restoringPage is set.
        FragmentStatePagerAdapter adapter = createPagerAdapter();

        if (adapter != null) {
            int count = adapter.getCount();

            for (int i = 0; i < count; i++) {
                Fragment fragment = adapter.getItem(i);

                if (fragment != null) {
                    fragment.onStop();
                    fragment.onDestroyView();
                }
            }
        }
    }

    public void announceForAccessibility() {
        // One call is skipped after a configuration change, and the flag is reset so that the
        // following call announces.
        if (!firstLayout) {
            firstLayout = true;
            return;
        }

        Context context = getActivity().getApplicationContext();

        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        if (accessibilityManager.isEnabled()) {
            List<CharSequence> list = new ArrayList<>();

            ActionBar actionBar = ((DetailActivity) getActivity()).getSupportActionBar();
            if (actionBar != null && actionBar.getTitle() != null) {
                list.add(actionBar.getTitle());
            }
            list.add(getText(R.string.action_mode_activity_log));

            // On API 36 and later, the text becomes the view's pane title instead of an
            // announcement event. The title and label are joined with no separator.
            if (AndroidCompatUtil.isApi36OrLater()) {
                View view = getView();
                if (view != null) {
                    ViewCompat.setAccessibilityPaneTitle(view, String.join("", list));
                }
            } else {
                AccessibilityEvent event = AccessibilityEvent.obtain();
                event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                event.setClassName(getClass().getName());
                event.setPackageName(context.getPackageName());
                event.getText().addAll(list);
                accessibilityManager.sendAccessibilityEvent(event);
            }
        }
    }

    /**
     * Notify PagerAdapter about data change. Retries on the handler if the first attempt fails.
     *
     * @param adapter PagerAdapter to be updated.
     */
    public final void notifyAdapter(final PagerAdapter adapter) {
        try {
            adapter.notifyDataSetChanged();
        } catch (final NullPointerException e) {
            // A failed first attempt is retried once on a later handler pass, and a second failure
            // is caught and dropped. This needs the fragment to be between onCreate and onDestroy,
            // since getHandler is null outside that span.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e1) {
                        DetailPageFragment.getLogTag();
                    }
                }
            });
        }
    }

    /**
     * apply zero padding to the viewPager
     */
    public final void applyPadding() {
        Activity activity = getActivity();

        // Only a DetailActivity host is padded, and its layout must contain R.id.viewpager.
        if (activity instanceof DetailActivity) {
            activity.findViewById(R.id.viewpager).setPadding(0, 0, 0, 0);
        }
    }

    public void setCurrentPage(int position, boolean smooth) {
        if (!isViewDestroyed()) {
            try {
                // A position the adapter cannot hold is ignored.
                viewPager.setCurrentItem(position, smooth);
            } catch (IndexOutOfBoundsException exc) {
                // NOP
            }
        }
    }

    public void showEmptyState(final boolean isEmpty) {
        // The flag is checked again inside the runnable, because it may run after the view has
        // been destroyed.
        if (isViewDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isViewDestroyed()) {
                    //do nothing
                } else if (isEmpty) {
                    emptyView.setVisibility(View.VISIBLE);
                    functionBar.hideBar();
                    viewPager.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    if (shouldShowBar()) {
                        functionBar.showBar();
                    } else {
                        functionBar.hideBar();
                    }
                }
            }
        });
    }

    public void setRestoring(boolean restoring) {
        this.restoringPage = restoring;
    }
}
