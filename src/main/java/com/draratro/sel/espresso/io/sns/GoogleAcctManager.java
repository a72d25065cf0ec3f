/*
 * Lets a user pick an account from the Android AccountManager and requests an auth token for it.
 * An activity calls gotAccountFromDialog, which stores the provider in mTempAccountType and shows
 * DIALOG_ACCOUNTS. The activity's onCreateDialog delegates here to list accounts of that
 * provider's login type, and a tap calls gotAccount, which remembers the name and requests a token
 * on a new thread. onActivityResult with REQUEST_AUTHENTICATE then retries by name through
 * gotAccountFromUserId or reopens the list. Provider and name live in instance fields, so one
 * instance must handle every step.
 */
package com.draratro.sel.espresso.io.sns;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class GoogleAcctManager {
    public final static int DIALOG_ACCOUNTS = 0;
    public final static int REQUEST_AUTHENTICATE = 12345;

    public enum GAcctMgrProvider {GACCTMGR_FACEBOOK, GACCTMGR_TWITTER};
    private static final String FACEBOOK_AUTH_LOGIN_TYPE = "com.facebook.auth.login";
    private static final String FACEBOOK_AUTH_TOKEN_TYPE = "com.facebook.auth.token";
    /**
     * Maps a provider to the account type given to getAccountsByType. A null provider makes the
     * switch throw NullPointerException.
     */
    private String GetAuthLoginType(GAcctMgrProvider acctmgr_provider) {
        String TypeStr = null;
        switch (acctmgr_provider) {
        case GACCTMGR_FACEBOOK:
            TypeStr = FACEBOOK_AUTH_LOGIN_TYPE;
            break;
        case GACCTMGR_TWITTER:
            TypeStr = TWITTER_AUTH_LOGIN_TYPE;
            break;
        }
        return TypeStr;
    }
    /**
     * Same mapping for token types, which gotAccount passes to AccountManager.getAuthToken.
     */
    final String GetAuthTokenType(GAcctMgrProvider acctmgr_provider) {
        String TokenStr = null;
        switch (acctmgr_provider) {
        case GACCTMGR_FACEBOOK:
            TokenStr = FACEBOOK_AUTH_TOKEN_TYPE;
            break;
        case GACCTMGR_TWITTER:
            TokenStr = TWITTER_AUTH_TOKEN_TYPE;
            break;
        }
        return TokenStr;
    }

    private static final String TWITTER_AUTH_LOGIN_TYPE = "com.twitter.android.auth.login";
    private static final String TWITTER_AUTH_TOKEN_TYPE = "com.twitter.android.oauth.token";

    /**
     * Implementations receive a Jabber id, an auth token and a url for starting an XMPP session.
     */
    public interface GoogleAcctReadyCallback {
        void startXmpp(String mJabberId, String mAuthToken, String mUrl);
    }

    private final String TAG = "GoogleAcctMgr";
    private final String LOGTAG = "GoogleAcctMgr";
    /**
     * Eagerly created shared instance. The public constructor still allows separate instances, and
     * each has its own pending provider and account name.
     */
    private final static GoogleAcctManager sInstance = new GoogleAcctManager();

    public static GoogleAcctManager getInstance() {
        return sInstance;
    }

    public GoogleAcctManager() {
    }

    /**
     * Finds the account whose name equals userName among all device accounts and, if one is found,
     * fetches a token off the main thread. A null name or no match does nothing.
     */
    public void gotAccountFromUserId(Context context, final String userName) {
        if (userName != null) {
            AccountManager manager = AccountManager.get(context);
            final Account[] accounts = manager.getAccounts();

            Account account = null;
            for (int i = 0; i < accounts.length; i++) {
                if (userName.equals(accounts[i].name)) {
                    account = accounts[i];
                    break;
                }
            }

            if (account != null) {
                final AccountManager amgr = manager;
                final Account acct = account;
                new Thread() {
                    public void run() {
                        try {
                            // The token type is fixed to TWITTER_AUTH_TOKEN_TYPE. Passing
                            // notifyAuthFailure as true lets the account manager post a
                            // notification when user input is needed.
                            AccountManagerFuture<Bundle> future = amgr.getAuthToken(acct, TWITTER_AUTH_TOKEN_TYPE, true, null, null);
                            // Blocks until the request completes
                            Bundle bundle = future.getResult();
                            for (String key : bundle.keySet()) {
                            }

                            // The token is passed on only when the result bundle holds the
                            // authtoken key. Otherwise, and on any exception, the thread ends
                            // without a report.
                            boolean result = bundle.containsKey("authtoken");
                            if (result) {
                                String authToken = bundle.getString("authtoken");
                                authenticatedClientLogin(authToken);
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * The provider must be stored before showDialog because onCreateDialog reads it. removeDialog
     * first discards any managed dialog built for an earlier provider, so the list is rebuilt.
     */
    public void gotAccountFromDialog(Activity activity, GAcctMgrProvider lacctmgr_provider) {
        mTempAccountType = lacctmgr_provider;
        activity.removeDialog(DIALOG_ACCOUNTS);
        activity.showDialog(DIALOG_ACCOUNTS);
    };

    GAcctMgrProvider mTempAccountType;
    private String mTempAccountName;

    /**
     * account must be non-null because its name is read at once. The name is kept so that
     * onActivityResult can retry by name.
     */
    final void gotAccount(final Activity activity, final AccountManager manager,
                                    final Account account) { // gotAccount
        mTempAccountName = account.name;

        new Thread() {
            public void run() {
                try {
                    String strTokenType = GetAuthTokenType(mTempAccountType);
                    // Passing the activity lets AccountManager launch any needed sign-in screen
                    // itself. The callback runs on the main thread because no handler is given.
                    AccountManagerFuture<Bundle> future = manager.getAuthToken(account, strTokenType, (Bundle) null, activity, new AccountManagerCallback<Bundle>() {
                        public void run(AccountManagerFuture<Bundle> future) { // run
                            try {
                                // Blocks until the request completes
                                Bundle bundle = future.getResult();
                                for (String key : bundle.keySet()) {
                                }

                                // A toast reports success once getResult returns and failure on
                                // any exception, including cancellation.
                                Toast.makeText(activity, "Login successful", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(activity, "Login failed", Toast.LENGTH_SHORT).show();
                            }
                        } // run
                    }, null);
                } catch (Exception e) {
                }
            }
        }.start();
    } // gotAccount

    final void authenticatedClientLogin(final String authToken) {
    }

    /**
     * Returns null for any id other than DIALOG_ACCOUNTS. mTempAccountType must be set first,
     * since switching on a null provider throws.
     */
    public Dialog onCreateDialog(final Activity activity, int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Dialog dialog = null;

        switch (id) {
        case DIALOG_ACCOUNTS:
            switch (mTempAccountType) {
            case GACCTMGR_FACEBOOK:
                builder.setTitle("Select a Facebook account for using Espresso");
                break;
            case GACCTMGR_TWITTER:
                builder.setTitle("Select a Twitter account for using Espresso");
                break;
            default:
                builder.setTitle("Select a account for using Espresso");
                break;
            }
            final AccountManager manager = AccountManager.get(activity);
            // When no account of the type exists, the dialog shows a title and no items.
            final Account[] accounts = manager.getAccountsByType(GetAuthLoginType(mTempAccountType));
            final int size = accounts.length;
            String[] names = new String[size];
            for (int i = 0; i < size; i++) {
                names[i] = accounts[i].name;
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which indexes the same accounts array the names were copied from, so the
                    // tapped row maps straight to its account.
                    gotAccount(activity, manager, accounts[which]);
                }
            });
            dialog = builder.create();
            break;
        }
        return dialog;
    }

    /**
     * Only REQUEST_AUTHENTICATE is handled. After a successful retry the stored name is cleared,
     * and a result other than RESULT_OK reopens the account list.
     */
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode,
                                    final Intent data) {
        switch (requestCode) {
        case REQUEST_AUTHENTICATE:
            if (resultCode == Activity.RESULT_OK) {
                gotAccountFromUserId(activity, mTempAccountName);
                mTempAccountName = null;
            } else {
                activity.showDialog(DIALOG_ACCOUNTS);
            }
            break;
        }
    }

    public void setAcctReadyCallback(GoogleAcctReadyCallback cb) {
    }
}
