/*
 * Keyword function screen that holds no UI logic itself and forwards lifecycle, menu, result and
 * service callbacks to a presenter. onCreate creates the presenter once, picking a phone tab or
 * tablet tile implementation by screen size, and records the screen type. When a configuration
 * change flips between phone and tablet, the fragment replaces itself with a new instance so a
 * matching presenter is built; otherwise the presenter handles the change. Most forwarding methods
 * skip a null presenter, since onDestroy clears it.
 */
package app.keyword;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.sel.espresso.EspressoApp;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.watchnow.ui.FragmentPresenter;
import com.draratro.tvsideview.functions.watchnow.ui.Presenter;
import com.draratro.tvsideview.functions.watchnow.ui.PresenterCallbacks;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.KeywordTabFragment;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.TvsTileFragmentImplTablet;
import com.draratro.util.ScreenUtil;

public class KeywordFragment extends FunctionFragment implements PresenterCallbacks {
    public static final String TAG = "d";
    /**
     * Built in onCreate and set to null in onDestroy.
     */
    public FragmentPresenter presenter;
    /**
     * Screen type at creation, compared on each configuration change.
     */
    public boolean isPhone;

    public static KeywordFragment newInstance() {
        return new KeywordFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onSaveInstanceState(bundle);
        }
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:keyword";
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public int getLayoutResource() {
        // Returns -1 rather than a layout resource. This fragment's view comes from the presenter
        // in onCreateView.
        return -1;
    }

    @Override
    public boolean isTransparent() {
        // Delegates to the presenter's back handling with no null check, so the presenter must
        // exist when this is called.
        return presenter.onBackPressed();
    }

    @Override
    public void releaseView(View view) {
    }

    @Override
    public void onCleanup() {
        if (presenter != null) {
            presenter.onCleanup();
        }
    }

    @Override
    public void onServiceResult(Bundle result) {
        if (presenter != null) {
            presenter.onServiceResult(result);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Registers the current activity with EspressoApp before the presenter receives
        // onActivityCreated.
        EspressoApp.setActivity(getActivity());
        Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onActivityCreated(bundle);
        }

        // Turns on options-menu callbacks, which onCreateOptionsMenu forwards to the presenter.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (getActivity() != null) {
            // Rebuild the fragment when the screen switches between phone and tablet layout
            if (this.isPhone != (this.isPhone = ScreenUtil.isPhoneScreen(getActivity()))) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = new KeywordFragment();
                // Reuses this fragment's arguments when present and adds the presenter's layout id
                // under "keyword_index" for the new instance.
                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putInt("keyword_index", presenter.getLayoutId());
                fragment.setArguments(arguments);
                // Replaces whatever is in add_keyword_container, tagging the new fragment with
                // getSubtitle(). commitAllowingStateLoss lets this run even after state has been
                // saved.
                transaction.replace(R.id.add_keyword_container, fragment, getSubtitle()).commitAllowingStateLoss();
                return;
            }
            // When the screen type did not flip, the presenter adapts the existing view.
            FragmentPresenter fragmentPresenter = presenter;
            if (fragmentPresenter != null) {
                fragmentPresenter.onConfigurationChanged((ViewGroup) getView(), configuration);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Called before the presenter is created and started.
        MiscUtils.loadEpgCountry();
        // A presenter is created only once, so a repeated onCreate keeps the existing one.
        if (presenter == null){
            presenter = createPresenter();
        }
        Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onCreate(bundle);
        }
        // Baseline screen type for onConfigurationChanged. It matches the choice createPresenter
        // made.
        this.isPhone = ScreenUtil.isPhoneScreen(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Presenter presenter = this.presenter;
        if (presenter != null) {
            return presenter.onCreateView(layoutInflater, viewGroup, bundle);
        }
        // Without a presenter the fragment has no view.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.onDestroy();
            // Clearing the presenter makes later callbacks skip it.
            this.presenter = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        // The presenter gets the view before the base class tears it down.
        if (this.presenter != null) {
            this.presenter.onDestroyView((ViewGroup) this.getView());
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Presenter presenter = this.presenter;
        if (presenter != null) {
            return presenter.onOptionsItemSelected(item);
        }
        // Falls back to default handling only when no presenter exists.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.presenter != null) {
            this.presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.presenter != null)
            this.presenter.onStop();
    }

    public FragmentPresenter getPresenter() {
        return presenter;
    }

    /**
     * Decides by screen size at call time: KeywordTabFragment for phones,
     * TvsTileFragmentImplTablet otherwise.
     */
    public FragmentPresenter createPresenter() {
        if (ScreenUtil.isPhoneScreen(getActivity())) {
            return new KeywordTabFragment(this);
        }
        return new TvsTileFragmentImplTablet(this);
    }
}
