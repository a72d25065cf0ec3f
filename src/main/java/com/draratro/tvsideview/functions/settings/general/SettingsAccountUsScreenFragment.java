/*
 * Runs the account settings list. prepareItem hides the sign-out item unless a stored access token
 * exists and its expiry lies in the future; onItemSelected either opens the account profile or
 * asks to confirm sign-out. On confirmation, which goes through SignoutConfirmListener, signOut
 * shows a blocking progress dialog and asks the auth module to revoke the token. SignoutCallback
 * then clears the stored token and expiry on success, reloads the list and dismisses the dialog,
 * so progressDialog is the state shared between signOut and the callback.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.sg25auth.Sg25Auth;
import com.draratro.tvsideview.common.sg25auth.Sg25AuthStorage;
import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.items.SettingsItem;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class SettingsAccountUsScreenFragment extends SettingsTitlableListScreenFragment {
    private static final String accountKey = "account";
    private static final String signoutKey = "signout";

    private static final String logTag = SettingsAccountUsScreenFragment.class.getSimpleName();

    /**
     * Set by signOut and dismissed by SignoutCallback; it is null until the first sign-out.
     */
    private ProgressDialog progressDialog;


    @Override
    protected int getListId() {
        return R.xml.settings_account;
    }

    @Override
    protected void prepareItem(SettingsItem item) {
        if (item.getKey().equals(signoutKey)) {
            // Sign-out is hidden when the token is null or empty, or when it has expired. A
            // missing expiry counts as expired, so sign-out is hidden even if a token is stored.
            if (TextUtils.isEmpty(Sg25AuthStorage.getAccessToken()) || isTokenExpired()) {
                addHiddenItem(item);
            }
        }
    }

    private boolean isTokenExpired() {
        // Defaults to expired. Only an expiry string that is present and lies after now returns
        // false. Example: an expiry one hour ahead makes now.after false, so the token is not
        // expired.
        boolean result = true;
        String expiryStr = Sg25AuthStorage.getExpiryString();
        if (expiryStr != null) {
            Calendar expiry = Sg25Auth.parseExpiryDate(expiryStr);
            Calendar now = Calendar.getInstance();
            result = now.after(expiry);
        }
        return result;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        String key = item.getKey();

        if (accountKey.equals(key)) {
            Sg25Auth.openAccountProfile(getActivity());
            ActionLogger.getInstance().logAction(ActionLogUtil.ScreenId.SCREEN_SG25_ACCOUNT_SETTING, ActionLogUtil.ButtonId.SG25_MY_ACCOUNT_URL);
        }

        if (signoutKey.equals(key)) {
            String serviceTitle = getContext().getString(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_TITLE_USCATV_SERVICE);
            // The service title is formatted into the logout message resource.
            String logoutMessage = getContext().getString(com.draratro.beamly.R.string.IDMR_TEXT_LOGOUT_MESSAGE, serviceTitle);
            // OK goes to SignoutConfirmListener holding this fragment. Cancel has no listener, so
            // it just closes the dialog.
            new AlertDialog.Builder(getContext())
                    .setMessage(logoutMessage)
                    .setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new SignoutConfirmListener(this))
                    .setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                    .create()
                    .show();
        }
    }

    final void signOut() {
        // show progress dialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_LOGOUT));
        progressDialog.show();
        // The cancel flags are set after show(). Back and outside touches cannot dismiss the
        // dialog, so it stays until the callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The revocation result arrives through SignoutCallback. The action log entry is written
        // here straight away, whatever the result turns out to be.
        Sg25Auth.revokeToken(new SignoutCallback(this));
        ActionLogger.getInstance().logAction(ActionLogUtil.ScreenId.SCREEN_SG25_ACCOUNT_SETTING, ActionLogUtil.ButtonId.SG25_SIGN_OUT);
    }

    @Override
    public int getTitleResId() {
        return com.draratro.beamly.R.string.IDMR_TEXT_SOCIAL_SETTINGS;
    }

    @Override
    public String getContentId() {
        return "settings_content_social";
    }

    private static class SignoutCallback implements Sg25Auth.SignoutListener {
        /**
         * A weak reference lets the fragment be collected while revocation is pending. If the
         * reference is cleared or the fragment is detached, the callback does nothing.
         */
        private WeakReference<SettingsAccountUsScreenFragment> fragmentRef;

        public SignoutCallback(final SettingsAccountUsScreenFragment fragment) {
            fragmentRef = new WeakReference<SettingsAccountUsScreenFragment>(fragment);
        }

        @Override
        public void onSignoutResult(Sg25Auth.SignoutResponse signoutResponse) {
            SettingsAccountUsScreenFragment f = fragmentRef.get();
            if (f == null || !f.isAdded()) {
                return;
            }
            // Both 200 and HTTP 401 Unauthorized are treated as signed out. Any other code, or a
            // null response, keeps the stored credentials.
            if (signoutResponse != null && (signoutResponse.getResponseCode() == 200 || signoutResponse.getResponseCode() == 401)) {
                Sg25AuthStorage.setAccessToken(null);
                Sg25AuthStorage.setExpiryString(null);
                String signoutCompleteMessage = f.getString(com.draratro.beamly.R.string.IDMR_TEXT_LOGOUT_COMPLETE_MESSAGE, f.getString(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_TITLE_USCATV_SERVICE));
                ToastHelper.show(f.getContext(), signoutCompleteMessage, Toast.LENGTH_SHORT);
            }
            // The list reloads for every result that reaches here, so prepareItem re-checks the
            // token and hides sign-out once it is cleared. The dialog is dismissed after the
            // reload.
            f.reload();
            f.progressDialog.dismiss();
        }
    }
}
