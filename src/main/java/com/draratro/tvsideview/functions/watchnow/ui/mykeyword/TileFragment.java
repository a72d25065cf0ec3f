/*
 * Hosts the keyword tile screen by forwarding its lifecycle, menu, result and visibility callbacks
 * to a KeywordPresenter, which builds the view and does the work. The presenter is chosen in
 * onCreate: PhoneTileImpl on a phone screen, TvsTileFragmentImplTablet otherwise. It is dropped in
 * onDestroy. When the screen flips between phone and tablet classification, the fragment replaces
 * itself with a new instance carrying the current keyword index, so the matching presenter type is
 * built. On detach it also clears the framework's child fragment manager field by reflection.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.sel.espresso.EspressoApp;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.watchnow.ui.KeywordPresenter;
import com.draratro.tvsideview.functions.watchnow.ui.TileCallback;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.PhoneTileImpl;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.TvsTileFragmentImplTablet;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

import java.lang.reflect.Field;

public class TileFragment extends FunctionFragment implements TileCallback {

    public static final String TAG = TileFragment.class.getSimpleName();

    private static final Field childFragmentManagerField;

    // Reflective handle used to clear the child fragment manager on detach
    static {
        Field f = null;
        try {
            // Looked up once per class load; if the field does not exist, the handle stays null
            // and onDetach skips the clearing.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger.exception(TAG, e);
        }
        childFragmentManagerField = f;
    }

    public static TileFragment newInstance() {
        return new TileFragment();
    }

    private KeywordPresenter presenter;

    @Override
    public boolean handleBackPressed() {
        return presenter.onBackPressed();
    }

    @Override
    public void onShown() {
        if (presenter != null) {
            presenter.onShown();
        }
    }

    @Override
    public void onVisible() {
        if (presenter != null) {
            presenter.onVisible();
        }
    }

    @Override
    public void onInvisible() {
        if (presenter != null) {
            presenter.onInvisible();
        }
    }

    private boolean phoneScreen;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (getActivity() != null) {
            boolean lastPhoneScreen = phoneScreen;
            phoneScreen = (ScreenUtil.isPhoneScreen(getActivity()));

            // A new fragment is needed because the presenter type is fixed at creation. It reuses
            // this fragment's arguments, or a fresh Bundle, adds keyword_index, and takes over
            // fragment_container under the same tag.
            if (lastPhoneScreen != phoneScreen) {

                FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
                TileFragment fragment = new TileFragment();
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putInt("keyword_index", presenter.getKeywordIndex());
                fragment.setArguments(args);
                // commitAllowingStateLoss lets the swap go ahead even if the activity has already
                // saved its state.
                tr.replace(R.id.fragment_container, fragment, getFragmentTag()).commitAllowingStateLoss();
            } else if (presenter != null) {
                // With the same classification the presenter adjusts its existing root view in
                // place.
                presenter.onConfigurationChanged((ViewGroup) getView(), newConfig);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The EPG country is loaded before the presenter is created and given the saved state.
        MiscUtils.loadEpgCountry(getActivity());

        if (presenter == null) {
            presenter = createPresenter();
        }

        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }

        // Recorded at creation as the baseline that onConfigurationChanged compares against.
        phoneScreen = (ScreenUtil.isPhoneScreen(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (presenter != null) {
            // The presenter supplies the whole view; without one the fragment has no view.
            return presenter.onCreateView(inflater, container, savedInstanceState);
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // EspressoApp is pointed at the current activity before the presenter's own setup runs.
        EspressoApp.setActivity(getActivity());

        if (presenter != null) {
            presenter.onActivityCreated(savedInstanceState);
        }

        // Options are enabled after the presenter has set up, and onCreateOptionsMenu leaves the
        // whole menu to it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.onDestroy();
            // Clearing the field makes every later null-checked forwarding callback a no-op, and
            // garbage collection is then requested.
            presenter = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter receives the root view before super.onDestroyView runs.
            presenter.onDestroyView((ViewGroup) getView());
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (presenter != null) {
            presenter.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (presenter != null) {
            // When a presenter exists its answer is final; the base class is asked only without
            // one.
            return presenter.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getIconResId() {
        return -1;
    }

    @Override
    protected int getFunctionIndex() {
        return 1;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:keyword";
    }

    @Override
    protected void onFinalDestroyView(View fragmentView) {
        Logger.info(TAG, "onFinalDestroyView");
    }

    @Override
    public void onUpdate(Bundle bundle) {
        Logger.error(TAG, "onUpdate : " + (presenter != null));
        if (presenter != null) {
            presenter.onUpdate(bundle);
        }
    }

    protected KeywordPresenter createPresenter() {
        // Uses the same phone check as onConfigurationChanged, so a flip there leads to the other
        // presenter type in the replacing fragment.
        if (ScreenUtil.isPhoneScreen(getActivity())) {
            return new PhoneTileImpl(this);
        }

        return new TvsTileFragmentImplTablet(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (childFragmentManagerField != null) {
            try {
                // Sets this fragment's child fragment manager field to null; a failure to write it
                // is only logged.
                childFragmentManagerField.set(this, null);
            } catch (IllegalAccessException e) {
                Logger.error(TAG, "Error setting mChildFragmentManager field");
                Logger.exception(TAG, e);
            }
        }
    }
}
