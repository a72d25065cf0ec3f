/*
 * Shows a tile screen by handing all real work to a FragmentDelegate, picked in createDelegate as
 * a tablet or phone variant from the application's isTablet flag. Lifecycle callbacks, menu calls,
 * activity results and the DelegateCallbacks methods are forwarded to that delegate, which also
 * inflates the fragment's view. The delegate lives from onCreate to onDestroy, and the forwarding
 * methods that check for null do nothing outside that span. A static initializer opens the support
 * Fragment's private child-manager field by reflection so that onDetach can reset it.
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
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;

import java.lang.reflect.Field;

public class TileFragment extends FunctionFragment implements DelegateCallbacks {

    public static final String TAG = TileFragment.class.getSimpleName();

    /**
     * Stays null if the lookup fails, and onDetach then skips the reset.
     */
    private static final Field childFragmentManagerField;
    static {
        Field f = null;
        try {
            // Looked up on Fragment.class because getDeclaredField only sees fields declared by
            // that exact class, not inherited ones. setAccessible is needed because the field is
            // private.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.logException(TAG, e);
        }

        childFragmentManagerField = f;
    }

    /**
     * Created in onCreate and set back to null in onDestroy.
     */
    private FragmentDelegate delegate;

    // DelegateCallbacks

    @Override
    public boolean isDelegateBusy() {
        // There is no null check, so this is only valid between onCreate and onDestroy, while the
        // delegate exists.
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

    public static TileFragment newInstance() {
        return new TileFragment();
    }

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MiscUtils.loadEpgCountry(getActivity());
        // A delegate that already exists is kept rather than rebuilt.
        if (delegate == null) {
            delegate = createDelegate();
        }
        if (delegate != null) {
            delegate.onCreate(savedInstanceState);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (delegate != null) {
            view = delegate.onCreateView(inflater, container, savedInstanceState);
            // The delegate's view is registered with the base class. With no delegate, null is
            // returned and no base view is set.
            setBaseView(view);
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
        // Without this, onCreateOptionsMenu is not called and the delegate never gets the menu.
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
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
            delegate = null;
        }
        // Both calls only ask the VM to collect, now that the delegate reference has been dropped.
        System.gc();
        Runtime.getRuntime().gc();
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
        // The view comes from the delegate in onCreateView, not from a layout resource.
        return -1;
    }

    @Override
    protected int getNavigationMode() {
        return 1;
    }

    @Override
    protected String getServiceUri() {
        return "service:sony.com:tvsideview:keyword";
    }

    @Override
    protected void onViewDestroyed(View view) {
        Logger.debug(TAG, "onFinalDestroyView");
    }

    // Implementation

    @Override
    public void onUpdate(Bundle arg) {
        Logger.error(TAG, "onUpdate : " + (delegate != null));
        if (delegate != null) {
            delegate.onUpdate(arg);
        }
    }

    protected FragmentDelegate createDelegate() {
        TvSideView tvSideView = (TvSideView) getActivity().getApplication();
        // The cast assumes the application object is a TvSideView. Passing this lets the delegate
        // call back into the fragment.
        return tvSideView.isTablet() ? new TabletTileDelegate(this) : new PhoneTileDelegate(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so it is not reused after detaching
        if (childFragmentManagerField != null) {
            try {
                // The field is set on this instance. A failure is only logged, and detaching still
                // completes.
                childFragmentManagerField.set(this, null);
            } catch (IllegalAccessException e) {
                Logger.error(TAG, "Error setting mChildFragmentManager field");
                Logger.logException(TAG, e);
            }
        }
    }
}
