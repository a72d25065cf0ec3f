/*
 * Embeds a TileFragment. onAttach puts it into the activity's support fragment manager in place of
 * the container with this fragment's id, and onDetach removes it and drops the reference. Busy
 * state and view destruction are passed on to it.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.app.Activity;
import android.view.View;

import com.draratro.tvsideview.functions.FunctionFragment;

public class TileFunctionFragment extends FunctionFragment {

    private TileFragment tileFragment;

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (tileFragment == null) {
            tileFragment = TileFragment.newInstance();
        }
        // commitAllowingStateLoss lets the transaction run even after state is saved, though the
        // change may then be lost on restore.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(getId(), tileFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(tileFragment)
                .commitAllowingStateLoss();
        tileFragment = null;
    }

    @Override
    public boolean isDelegateBusy() {
        // Valid only between onAttach and onDetach, while tileFragment is set.
        return tileFragment.isDelegateBusy();
    }

    @Override
    protected void onViewDestroyed(View baseview) {
        super.onViewDestroyed(baseview);
        tileFragment.onViewDestroyed(baseview);
    }

    @Override
    protected int getNavigationMode() {
        return 1;
    }

    @Override
    protected String getServiceUri() {
        return "service:sony.com:tvsideview:keyword";
    }

}
