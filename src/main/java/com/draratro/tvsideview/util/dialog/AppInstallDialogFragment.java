/*
 * Shows a confirmation dialog before sending the user to the app store for one package.
 * showInstallDialog passes the package name in the fragment arguments, and onCreateDialog reads it
 * back to build an alert. Its OK button opens the store and its Cancel button closes the dialog.
 * Both button listeners hold the fragment and dismiss it themselves once they are done.
 */
package com.draratro.tvsideview.util.dialog;

import android.net.Uri;
import android.content.Intent;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.util.Logger;

public class AppInstallDialogFragment extends DialogFragment {

    private static final String TAG = AppInstallDialogFragment.class.getSimpleName();

    private static final String MARKET_SEARCH_URL = "market://search?q=pname:";

    private static final String MARKET_DETAILS_URL = "market://details?id=";

    /**
     * The only package sent to its store details page rather than to a search.
     */
    private static final String NETFLIX_PACKAGE = "com.netflix.mediaclient";

    private static final String APP_PACKAGE_KEY = "app_package";

    /**
     * The package name doubles as the fragment tag, so dialogs for different packages get
     * different tags.
     */
    public static void showInstallDialog(FragmentManager fm, String packageName) {
        AppInstallDialogFragment frag = new AppInstallDialogFragment();
        Bundle args = new Bundle();
        args.putString(APP_PACKAGE_KEY, packageName);
        frag.setArguments(args);
        frag.show(fm, packageName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateDialog");

        Bundle args = getArguments();
        // Without arguments, or with a null or empty package, there is nothing to install. The
        // base class then builds its default dialog and no buttons are wired.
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


    /**
     * Opens the store page of the package. The Netflix app is opened on its details page, any
     * other package through a store search for its name.
     */
    static class InstallClickListener implements DialogInterface.OnClickListener {

        private final AppInstallDialogFragment fragment;

        private final String packageName;

        InstallClickListener(AppInstallDialogFragment fragment, String packageName) {
            this.fragment = fragment;
            this.packageName = packageName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String url = (NETFLIX_PACKAGE.equals(packageName) ? MARKET_DETAILS_URL : MARKET_SEARCH_URL) + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The store is started from the fragment's activity, and the new-task flag places it
            // in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                fragment.getActivity().startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Logger.warn(TAG, "no store app: " + e.getMessage());
            }
            fragment.dismissAllowingStateLoss();
        }
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {

        private final AppInstallDialogFragment fragment;

        CancelClickListener(AppInstallDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
