/*
 * Shows a notice about selecting favorite channels as an AlertDialog owned by a fragment that has
 * no view. show adds a new instance of the fragment, onCreate builds the dialog and shows it at
 * once, and onPause cancels the dialog and removes the fragment. Because of this the notice is
 * closed whenever its screen pauses.
 */
package com.draratro.tvsideview.functions.epg;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.draratro.tvsideview.common.logging.Logger;
import com.draratro.tvsideview.phone.R;

public class ShowFavoriteDialogFragment extends Fragment {
    private static final String TAG = ShowFavoriteDialogFragment.class.getSimpleName();

    /**
     * Built in onCreate and cancelled in onPause if it is still showing.
     */
    AlertDialog dialog;

    /**
     * Shows the favorite channel notice by adding a new instance of this fragment.
     *
     * @param fmgr the FragmentManager used to add and commit this fragment.
     */
    public static void show(FragmentManager fmgr) {
        Logger.debug(TAG, "showDialog");
        ShowFavoriteDialogFragment dialog = new ShowFavoriteDialogFragment();
        FragmentTransaction trans = fmgr.beginTransaction();
        // Added with a null tag and no container, so the fragment has no UI of its own and cannot
        // be looked up by tag.
        trans.add(dialog, null);
        trans.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        this.dialog = createDialog();
        this.dialog.show();
    }

    @Override
    public void onResume() {
        Logger.verbose(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.verbose(TAG, "onPause");
        super.onPause();
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
        this.dismissSelf();
    }

    /**
     * Does nothing if the fragment is not added. It removes the fragment with
     * commitAllowingStateLoss, so the removal does not throw if the activity state has already
     * been saved.
     */
    final void dismissSelf() {
        if (!isAdded()) {
            Logger.debug(TAG, "could not finish because not added");
            return;
        }

        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.remove(this);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        Logger.verbose(TAG, "onDestroy");
        super.onDestroy();
    }

    // Builds the non-cancelable favorite channel notice dialog
    private AlertDialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getActivity().getString(R.string.IDMR_TEXT_COMMON_OK_STRING),
                new FavoriteOkClickListener(this));

        builder.setMessage(R.string.IDMR_TEXT_CAN_SELECT_FAVORITES_CHANNEL);

        this.dialog = builder.create();
        // Not cancelable, so the back key and outside touches do not close it; only the OK button
        // listener or onPause can end it.
        this.dialog.setCancelable(false);
        return this.dialog;
    }
}
