package com.draratro.tvsideview.functions;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;

/**
 * Base for fragments hosted by LauncherActivity or ToolbarActivity. Content is wrapped in a
 * FrameLayout that is kept across view recreation unless a subclass asks otherwise.
 */
public abstract class FunctionFragment extends BasePermissionFragment {
    /**
     * Returned by getLayoutResource when there is no layout to inflate.
     */
    public static final int NO_VALUE = -1;

    /**
     * Determines which theme the ActionBar should use.
     */
    public static enum Theme {
        LIGHT,
        DARK;

        public static Theme[] getAllThemes() {
            return new Theme[] {
                LIGHT,
                DARK
            };
        }
    }

    public FrameLayout contentView;
    public DisplayMetrics displayMetrics;
    public TypedValue typedValue;
    public boolean pendingFlag;
    public final String simpleClassName = getClass().getSimpleName();

    /** Returns the ID of this fragment's function, used to look it up in the FunctionList.*/
    public abstract String getFunctionId();

    /** Returns the content layout resource. It is inflated in onCreateView, or NO_VALUE for none.*/
    public abstract int getLayoutResource();

    /** Returns the navigation level this fragment is displayed on.*/
    public abstract int getNavigationLevel();

    /** Returns the subtitle to display in this fragment. Return null if no subtitle should be visible.*/
    public String getSubtitle() {
        return null;
    }

    /** Returns the color theme to use in this fragment.*/
    public Theme getColorTheme() {
        return Theme.LIGHT;
    }

    /** Allows the input title to be formated. Used to provide custom title formatting.*/
    public CharSequence formatTitle(CharSequence title) {
        return title;
    }

    /** If true, this fragment is handled like a root fragment.*/
    public boolean shouldSkipNavigation() {
        return false;
    }

    /** Updates the action bar title to the title given in this fragment's function.
     * Will only update if this fragment is the current one, otherwise ignore the update.
     * Will remove the title, if function cannot be found.*/
    public void updateActionBarTitle() {
        if (getActivity() != null && getActivity() instanceof LauncherActivity) {
            LauncherActivity activity = (LauncherActivity) getActivity();

            // Only update title if fragment is the current one
            if (equals(activity.getCurrentFragment())) {
                FunctionList functionList = activity.getFunctionList();
                FunctionItem function = functionList.findItemById(getFunctionId());

                // Evaluate current title
                ActionBar bar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                // The subtitle is cleared on every update; getSubtitle() is not applied here.
                bar.setSubtitle(""); // Reset subtitle
                if (function != null) {
                    FunctionList sameParentFunctions = functionList.findSameParentFunctionList(function.getParentId());

                    if (sameParentFunctions == null || function.getParentId().equals("category:sony.com:tvsideview:settings") || sameParentFunctions.size() <= 1) {
                        CharSequence appBarTitle = formatTitle(function.getTitle());
                        bar.getCustomView();
                        bar.setTitle(appBarTitle);
                    } else {
                        CharSequence appBarTitle = formatTitle(function.getTitle());
                        bar.getCustomView();
                        bar.setTitle(appBarTitle);
                    }
                } else {
                    // Position is no valid function
                    bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
                    CharSequence appBarTitle = formatTitle("");
                    bar.setTitle(appBarTitle);
                }
            }
        }
    }


    /** Handles a key event. Return true if it was used to trigger some action.*/
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /** The tab showing this function was chosen again. Does nothing unless a function overrides it. */
    public void onReselected() {
    }

    /** The launcher's side menu opened or closed over this function. Does nothing unless a function overrides it. */
    public void onDrawerStateChange(boolean isOpen) {
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    /** Hides the coach mark overlay layout provided in the base layout xml*/
    public final void hideOverlay() {
        // Must be called while attached, since getActivity() is dereferenced directly.
        FrameLayout coachMarkLayout = (FrameLayout) getActivity().findViewById(R.id.function_coach_marks_overlay);
        if (coachMarkLayout != null) {
            coachMarkLayout.setVisibility(View.GONE);
        }
    }

    public void navigateTo(int appBarScrollMode) {
        if (getActivity() != null && getActivity() instanceof ToolbarActivity) {
            ToolbarActivity toolbarActivity = (ToolbarActivity) getActivity();
            toolbarActivity.setTabVisibility(appBarScrollMode);
        }
    }

    /** Expands the app bar of the toolbar activity*/
    public void navigateToRoot() {
        if (getActivity() != null && getActivity() instanceof ToolbarActivity) {
            ToolbarActivity toolbarActivity = (ToolbarActivity) getActivity();
            toolbarActivity.setAppBarExpanded(true, false);
        }
    }

    public boolean shouldRecreateContent() {
        return false;
    }

    public boolean shouldReleaseView() {
        return false;
    }

    public boolean needsRefresh() {
        return false;
    }

    /** Hides the tab layout of the launcher for fragments below navigation level 2*/
    public final void handleLauncherBack() {
        // Applies only to navigation levels 0 and 1.
        if (getActivity() instanceof LauncherActivity && getNavigationLevel() < 2) {
            if (!shouldSkipNavigation()) {
                LauncherActivity activity = (LauncherActivity) getActivity();
                activity.hideTabLayout();
            }
        }
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    /** Takes the back event that arrived while the pending flag was set; the flag is cleared, so the next back navigates.*/
    public void consumePendingBack() {
        setPendingFlag(false);
    }

    public boolean isTransparent() {
        return false;
    }

    /** Will be called in onDestroyView to release resources. Set all cached view objects to null to pass the GC*/
    public void releaseView(View contentView) {
        // Clearing contentView makes the next onCreateView build a fresh one.
        this.contentView = null;
        typedValue = null;
        displayMetrics = null;
    }

    /** Called when the view has been created. Allows to initialize listeners or load data once*/
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleLauncherBack();
        updateActionBarTitle();
        // The host is cast to ToolbarActivity here unless shouldSkipNavigation() is true, so other
        // hosts must skip navigation.
        if(!shouldSkipNavigation()) {
            ((ToolbarActivity)getActivity()).hideTabLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The existing contentView is reused, keeping its state, unless a subclass asks for
        // recreation. onContentViewCreated runs only when the view is newly built.
        if (contentView == null || shouldRecreateContent()) {
            contentView = new FrameLayout(getActivity());
            if (getLayoutResource() != NO_VALUE) {
                View view = inflater.inflate(getLayoutResource(), container, false);
                contentView.addView(view);
            }
            onContentViewCreated(contentView, savedInstanceState);

        } else {
            // A view can have only one parent, so the reused view is detached from its old
            // container before being returned. Only FrameLayout parents are detached.
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if (vg instanceof FrameLayout) {
                vg.removeView(contentView);
            }
        }
        // The coach mark overlay is hidden on every view creation, including reuse.
        hideOverlay();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // By default contentView survives onDestroyView so it can be reused.
        if (shouldReleaseView() && contentView != null) {
            releaseView(contentView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onBecomeVisible() {}
}
