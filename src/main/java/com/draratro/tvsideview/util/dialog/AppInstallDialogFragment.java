package com.draratro.tvsideview.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.util.Logger;

/**
 * Confirms installing the app named by the package argument. Build it through showInstallDialog so
 * that argument is present.
 */
public class AppInstallDialogFragment extends DialogFragment {

    private static final String TAG = AppInstallDialogFragment.class.getSimpleName();

    private static final String MARKET_SEARCH_URL = "market://search?q=pname:";

    private static final String MARKET_DETAILS_URL = "market://details?id=";

    private static final String NETFLIX_PACKAGE = "com.netflix.mediaclient";

    private static final String APP_PACKAGE_KEY = "app_package";

    public static void showInstallDialog(FragmentManager fm, String packageName) {
        AppInstallDialogFragment frag = new AppInstallDialogFragment();
        Bundle args = new Bundle();
        args.putString(APP_PACKAGE_KEY, packageName);
        frag.setArguments(args);
        // The package name doubles as the fragment tag, so dialogs for different packages get
        // distinct tags.
        frag.show(fm, packageName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateDialog");

        Bundle args = getArguments();
        // With no arguments or an empty package name, this falls back to the plain DialogFragment
        // dialog, which has no message or buttons.
        if (args == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final String pkg = args.getString(APP_PACKAGE_KEY);
        if (TextUtils.isEmpty(pkg)) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.IDMR_TEXT_CAUTION_INSTALL_STRING);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new InstallClickListener(this, pkg));
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new CancelClickListener(this));
        return builder.show();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        super.onDestroy();
    }

}
