/*
 * Shows the top-picks screen through a single TopPicksDelegate, forwarding lifecycle, menu, result
 * and DelegateCallbacks calls to it as the tile fragment does, with a dark theme and its own
 * service URI. It also buffers arguments: a setArguments call made before the delegate exists
 * stores the bundle in pendingArguments, and onCreateView hands it to the delegate just before the
 * delegate builds its view. onCreate also applies the shared TopPicksConfiguration update after
 * the delegate has been created.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.draratro.sel.espresso.EspressoApp;
import com.draratro.sel.espresso.io.service.csx.TopPicksConfiguration;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.ThemeStyle;

import java.lang.reflect.Field;

public class TopPicksFragment extends FunctionFragment implements DelegateCallbacks {

    public static final String TAG = TopPicksFragment.class.getSimpleName();

    /**
     * Argument key for the category to scroll to initially.
     */
    public static final String SCROLL_TO_CATEGORY_KEY = "com.draratro.tvsideview.functions.watchnow.ui.TopPicksFragment.KEY_SCROLL_INITIALLY_TO_CATEGORY";

    /**
     * Same reflective handle as in TileFragment. It is null if the private field is not found, and
     * onDetach then skips the reset.
     */
    private static final Field childFragmentManagerField;
    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.error(TAG, "Error getting mChildFragmentManager field");
            Logger.logException(TAG, e);
        }

        childFragmentManagerField = f;
    }

    private FragmentDelegate delegate;
    /**
     * Bundle passed to setArguments while no delegate existed. It is delivered and cleared in
     * onCreateView.
     */
    Bundle pendingArguments;

    // DelegateCallbacks

    @Override
    public boolean isDelegateBusy() {
        // There is no null check, so this is only valid while the delegate exists, between
        // onCreate and onDestroy.
        return delegate.isBusy();
    }

    @Override
    public void onShow() {
        if (delegate != null) {
            delegate.onShow();
        }
    }

    @Override
    public void onHide() {
        if (delegate != null) {
            delegate.onHide();
        }
    }

    @Override
    public void onRefresh() {
        if (delegate != null) {
            delegate.onRefresh();
        }
    }

    public static TopPicksFragment newInstance() {
        return new TopPicksFragment();
    }

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.verbose(TAG, "onCreate()");
        if (delegate == null) {
            delegate = createDelegate();
        }
        if (delegate != null) {
            delegate.onCreate(savedInstanceState);
        }
        // Runs after the delegate has received onCreate.
        TopPicksConfiguration.getInstance().applyUpdate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The base class's view is not returned; only the delegate's view is.
        super.onCreateView(inflater, container, savedInstanceState);
        if (delegate != null) {
            // Example: setArguments(b) on a new instance finds no delegate, so b is stored.
            // onCreate then builds the delegate, and here b reaches it before it inflates its
            // view.
            if (pendingArguments != null) {
                delegate.setArguments(pendingArguments);
            }
            // Cleared in every case, so a bundle is delivered at most once.
            pendingArguments = null;
            view = delegate.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EspressoApp.setActivity(getActivity());
        if (delegate != null) {
            delegate.onActivityCreated(savedInstanceState);
        }
        // Needed for onCreateOptionsMenu to be called and to pass the menu on to the delegate.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
            delegate = null;
        }
        // Only hints to the VM to collect after the delegate is dropped.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (delegate != null) {
            delegate.onStart();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (delegate != null) {
            delegate.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return delegate != null ? delegate.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    // FunctionFragment

    @Override
    protected int getLayoutResId() {
        // The delegate supplies the view in onCreateView, so no layout id is given.
        return -1;
    }

    @Override
    protected int getNavigationMode() {
        return 1;
    }

    @Override
    protected String getServiceUri() {
        return "service:sony.com:tvsideview:toppicks";
    }



    @Override
    public ThemeStyle getThemeStyle() {
        return ThemeStyle.DARK;
    }

    @Override
    protected void onViewDestroyed(View view) {
        Logger.debug(TAG, "onFinalDestroyView");
    }

    // Implementation

    @Override
    public void onUpdate(Bundle arg) {
        // Logs at error level whether a delegate exists before forwarding.
        Logger.error(TAG, "onUpdate : " + (delegate != null));
        if (delegate != null) {
            delegate.onUpdate(arg);
        }
    }

    protected FragmentDelegate createDelegate() {
        // There is no tablet or phone split here, unlike in TileFragment.
        return new TopPicksDelegate(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so it is not reused after detaching
        if (childFragmentManagerField != null) {
            try {
                // A failure to write the field is logged, and detaching still completes.
                childFragmentManagerField.set(this, null);
            } catch (IllegalAccessException e) {
                Logger.error(TAG, "Error setting mChildFragmentManager field");
                Logger.logException(TAG, e);
            }
        }
    }

    /**
     * Fragment.setArguments is not called, so the bundle goes only to the delegate, either
     * directly or through pendingArguments. Once onDestroy clears the delegate, later bundles are
     * buffered again.
     */
    @Override
    public void setArguments(Bundle args) {
        // Arguments are kept until the delegate exists
        if (delegate != null) {
            delegate.setArguments(args);
        } else {
            pendingArguments = args;
        }
    }
}
