/*
 * Builds file names and support-site URLs for the EULA, PP and EULA_PP agreement documents, and
 * shows the agreement dialogs. getAgreementUrl joins SUPPORT_URL, a confirm or content path, the
 * type name, a region code and the file name; the per-type getters only fix the type. If no
 * connection has been made yet, showEulaPpDialog first runs a background load, then re-enters
 * itself with hasConnected set. It shows the dialog fragment only when no fragment with the same
 * per-flag tag exists.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.policy.PolicyConfig;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.backgroundtasks.BackgroundLoadTask;
import com.draratro.tvsideview.functions.backgroundtasks.EulaPpDialogFragment;
import com.draratro.tvsideview.util.TVSURLConfigurator;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.util.Locale;

public class AboutSettingsUtils {
    public static final String TAG = "AboutSettingsUtils";
    /** The vendor's support site; a setting may point it at another host (a stand-in on this machine). */
    public static String SUPPORT_URL = "http://support.vendor.example/5/app";
    @VisibleForTesting
    public enum AgreementType {
        EULA, PP, EULA_PP;
        /**
         * Each call returns a new array in declaration order, so a caller may change it without
         * affecting others.
         */
        public static AgreementType[] all() {
            return new AgreementType[] {EULA, PP, EULA_PP};
        }
    }
    /**
     * The name is the type name, an underscore, the value TVSURLConfigurator returns for the
     * default locale, and ".htm". For EULA and a returned value v it is "eula_v.htm".
     */
    public static String getAgreementFileName(final AgreementType agreementType) {
        return new StringBuilder(getAgreementTypeName(agreementType)).append("_").append(TVSURLConfigurator.getEulaUrl(Locale.getDefault())).append(".htm").toString();
    }
    /**
     * Example: PP, "jp" and confirm mode give SUPPORT_URL + "/policies/confirm/pp/jp/pp_" + the
     * locale value + ".htm".
     */
    public static String getAgreementUrl(final AgreementType agreementType, final String countryCode, final boolean isConfirmMode) {
        StringBuilder builder = new StringBuilder();
        builder.append(SUPPORT_URL).append("/");
        if(isConfirmMode) {
            builder.append("policies/confirm").append("/");
        } else {
            builder.append("policies/content").append("/");
        }
        builder.append(getAgreementTypeName(agreementType)).append("/");
        builder.append(getRegionCode(agreementType, countryCode)).append("/");
        builder.append(getAgreementFileName(agreementType));
        return builder.toString();
    }
    /**
     * "jp" always maps to "jp". "us" maps to "us" only for EULA and EULA_PP, so a PP request for
     * "us" gets "default", as does any other code or null. The match is case-sensitive, so "US"
     * also gets "default".
     */
    @VisibleForTesting
    public static String getRegionCode(final AgreementType agreementType, final String countryCode) {
        String regionCode;
        if ("jp".equals(countryCode)) {
            regionCode = "jp";
        } else if ((agreementType == AgreementType.EULA || agreementType == AgreementType.EULA_PP) && "us".equals(countryCode)) {
            regionCode = "us";
        } else {
            regionCode = "default";
        }
        return regionCode;
    }
    public static String getEulaPpUrl(final String countryCode, final boolean isConfirmMode) {
        return getAgreementUrl(AgreementType.EULA_PP, countryCode, isConfirmMode);
    }
    public static String getEulaUrl(final String countryCode, final boolean isConfirmMode) {
        return getAgreementUrl(AgreementType.EULA, countryCode, isConfirmMode);
    }
    public static String getAgreementTypeName(final AgreementType agreementType) {
        switch (agreementType) {
            case EULA:
                return "eula";
            case PP:
                return "pp";
            case EULA_PP:
                return "eulapp";
            default:
                // This cannot be reached with the three current constants. A null argument throws
                // NullPointerException at the switch before any case is checked.
                throw new AssertionError("Error: Invalid AgreementType.");
        }
    }
    public static String getPpUrl(final String countryCode, final boolean isConfirmMode) {
        return getAgreementUrl(AgreementType.PP, countryCode, isConfirmMode);
    }
    /**
     * Shows a message dialog whose only button finishes the activity. A null activity makes the
     * call do nothing.
     */
    public static void showInvalidAgreementDialog(final Activity activity) {
        if (activity == null) return;
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setMessage(activity.getString(R.string.IDMR_TEXT_OFFLINE_ACCESS));
        ab.setPositiveButton(activity.getString(R.string.IDS_AK1_BUTTON_CLOSE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        // Together with setCancelable(false), back presses and outside touches cannot dismiss the
        // dialog, so Close is the only way out.
        ab.setOnCancelListener(null);
        ab.setCancelable(false);
        ab.show();
    }
    public static void showEulaPpDialog(final FragmentActivity activity, final EulaPpDialogFragment.EulaPpFlag eulaPpFlag, final boolean hasConnected, final String modelName, final boolean isConfirmMode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Both callbacks go back through showEulaPpDialogInternal with hasConnected true. The
        // second pass therefore skips the load and shows the fragment, and it repeats the
        // finishing check above in case the activity ended during the load.
        if(!hasConnected) {
            // Load in the background first; the dialog is shown afterwards whatever the result.
            PolicyConfig.UpdateCallback listener = new PolicyConfig.UpdateCallback() {
                @Override
                public void onUpdated() {
                    showEulaPpDialogInternal(activity, eulaPpFlag, true, modelName, isConfirmMode);
                }
                @Override
                public void onNotUpdated() {
                    showEulaPpDialogInternal(activity, eulaPpFlag, true, modelName, isConfirmMode);
                }
            };
            new BackgroundLoadTask(activity, listener).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
            return;
        }
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The tag is the fragment's simple class name, a colon and the flag name. If a fragment
        // with that tag already exists, nothing is shown, so each flag gets at most one dialog. A
        // destroyed manager is also skipped.
        if (fm != null && !fm.isDestroyed() && fm.findFragmentByTag(EulaPpDialogFragment.class.getSimpleName() + ":" + eulaPpFlag.name()) == null) {
            EulaPpDialogFragment fragment = EulaPpDialogFragment.newInstance(null, eulaPpFlag, modelName, isConfirmMode);
            fragment.show(fm, EulaPpDialogFragment.class.getSimpleName() + ":" + eulaPpFlag.name());
        }
    }
    /**
     * Forwards unchanged to showEulaPpDialog, so the background load callback has a named entry
     * point.
     */
    public static void showEulaPpDialogInternal(final FragmentActivity activity, final EulaPpDialogFragment.EulaPpFlag eulaPpFlag, final boolean hasConnected, final String modelName, final boolean isConfirmMode) {
        showEulaPpDialog(activity, eulaPpFlag, hasConnected, modelName, isConfirmMode);
    }
    /**
     * Passes hasConnected false and isConfirmMode true, so the background load always runs before
     * the dialog appears.
     */
    public static void showEulaPpDialogWithoutConfirm(final FragmentActivity activity, final EulaPpDialogFragment.EulaPpFlag eulaPpFlag, final String modelName) {
        showEulaPpDialog(activity, eulaPpFlag, false, modelName, true);
    }
}
