/*
 * Suggests installing an app by opening its store page. showFor passes the package name through
 * the arguments and also uses it as the fragment tag, so each package gets its own tag.
 * onCreateDialog builds a Go/Cancel alert whose Go button opens a market URL for that package.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.IntentUtils;

public class MarketLinkDialog extends DialogFragment {
    public static final String ARG_APP_PACKAGE = "app_package";
    public static final String MARKET_SEARCH_PREFIX = "market://search?q=pname:";
    public static final String MARKET_DETAILS_PREFIX = "market://details?id=";
    public static final String TAG = "a";
    public static final String NETFLIX_PACKAGE = "com.netflix.mediaclient";

    public static void showFor(FragmentManager fragmentManager, String appPackage) {
        MarketLinkDialog fragment = new MarketLinkDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_APP_PACKAGE, appPackage);
        fragment.setArguments(arguments);
        fragment.show(fragmentManager, appPackage);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments, or with an empty package, DialogFragment's default dialog is returned
        // instead of the prompt.
        if (arguments == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final String packageName = arguments.getString(ARG_APP_PACKAGE);
        if (TextUtils.isEmpty(packageName)) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msg_suggest_install_application);
        builder.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One special-cased package opens its details page directly; any other package is
                // looked up through a package-name search, and both URLs are built by appending
                // the package to a prefix constant.
                if (packageName.equals(NETFLIX_PACKAGE)) {
                    IntentUtils.openUrl(getActivity(), MARKET_DETAILS_PREFIX + packageName);
                } else {
                    IntentUtils.openUrl(getActivity(), MARKET_SEARCH_PREFIX + packageName);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // builder.show() both creates and shows the alert before returning it to the fragment.
        return builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
