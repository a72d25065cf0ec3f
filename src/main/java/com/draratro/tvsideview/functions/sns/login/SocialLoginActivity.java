/*
 * Runs a social sign-in or account-link flow in a WebView inside an activity. Callers build an
 * intent with the service value and an optional login URL. onCreate resolves the service, applies
 * login or linked settings, builds the WebView behind a WebLoginController, and then either loads
 * the given URL or starts a gateway request for a sign-in URL or a registration check. The handler
 * objects are given this activity and can reach its state through the static accessors at the end.
 * When the activity finishes, the outcome goes out as a local broadcast, which receivers added
 * through registerLoginReceiver pick up.
 */
package com.draratro.tvsideview.functions.sns.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;
import com.draratro.tvsideview.functions.webservice.WebControlBar;
import com.draratro.tvsideview.phone.R;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.shared.core.common.log.DebugLog;
import app.shared.core.common.csx.auth.LoginCallbacks;
import app.shared.core.functions.settings.sns.SnsLoginSettings;
import app.shared.core.functions.sns.login.AccountLinkedHandler;
import app.shared.core.functions.sns.login.AccountLinker;
import app.shared.core.functions.sns.login.LoginResultHandler;
import app.shared.core.functions.sns.login.SignInCallback;
import app.shared.core.functions.sns.login.SignInUrlHandler;
import app.shared.core.functions.sns.login.WebLoginController;
import app.shared.core.functions.sns.login.WebLoginListener;
import app.shared.core.ui.dialog.LoginProgressDialog;
import lib.shared.core.csx.account.settings.SettingsChecker;

public class SocialLoginActivity extends TvSideViewActivity {

    /**
     * Action of the local broadcast built in sendLoginResultBroadcast; registerLoginReceiver
     * filters on this same action.
     */
    public static final String ACTION_LOGIN = "com.draratro.tvsideview.action.LOGIN";
    public static final String EXTRA_RESULT = "com.draratro.tvsideview.extra.RESULT";
    public static final String EXTRA_CANCELLED_RESULT = "com.draratro.tvsideview.extra.CANCELLED_RESULT";

    public static final String EXTRA_LOGIN_URL = "login_url";
    public static final String EXTRA_SERVICE = "service";
    public static final int REQUEST_CODE_LOGIN = 100;

    public interface SuccessListener {
        void onSuccess();
    }

    public interface TokenListener {
        void onToken(String token);
    }

    public static final String TAG = SocialLoginActivity.class.getSimpleName();
    /**
     * This default is replaced in onCreate by the service named in the intent; an unresolvable
     * extra makes the activity finish instead.
     */
    public CsxAuth service = CsxAuth.FACEBOOK;
    public LoginProgressDialog progressDialog;

    public View rootView;
    public WebView webView = null;
    /**
     * Written through setLoginSucceeded and reported in the finishing broadcast and the onDestroy
     * log.
     */
    public boolean loginSucceeded = false;
    /**
     * Set only in onBackPressed once the WebView has no history left; the home button finishes
     * without setting it.
     */
    public boolean cancelled = false;
    public static final int REQUEST_CODE_ONE = 1;
    public RelativeLayout webViewContainer;
    public AccountLinker accountLinker;

    /**
     * Both handlers are built at field initialisation, so they already hold this activity before
     * onCreate runs.
     */
    public final LoginCallbacks.SignInUrlListener<String> signInUrlCallback = new SignInUrlHandler(this);

    public final LoginCallbacks.LoginResultListener loginCallback = new LoginResultHandler(this);

    /**
     * Same as launchLoginWithUrl; the context must be an Activity because the launch casts it.
     */
    public static void startLogin(Context context, CsxAuth service, String loginUrl) {
        launchLoginWithUrl(context, service, loginUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        Intent callingIntent = getIntent();
        // The extra holds the string from service.value() written in createLoginIntentWithUrl, so
        // findByValue reverses it.
        service = CsxAuth.findByValue(callingIntent.getStringExtra(EXTRA_SERVICE));
        if (service == null) {
            DebugLog.logError(TAG, "No service for login/link request");
            finish();
            return;
        }

        // Assigned before the branch because startWebLogin reads it again later.
        accountLinker = new SettingsChecker(this);
        if (!accountLinker.isLinked()) {
            SnsLoginSettings.applyLoginSettings(this);
        } else {
            SnsLoginSettings.applyLinkedSettings(this, service);
        }

        loginSucceeded = false;

        rootView = LayoutInflater.from(this).inflate(R.layout.sns_login_activity, null);
        setContentView(rootView);
        setupToolbar();

        // setupWebView must run before the URL check, since it is what assigns webView; if webView
        // were still null, the code would fall through to startWebLogin.
        setupActionBar();
        setupWebView();

        String loginUrl = getIntent().getStringExtra(EXTRA_LOGIN_URL);

        // A URL is present only when the intent was built with a non-empty string. Otherwise the
        // sign-in URL or link state is requested from the gateway.
        if (loginUrl != null && webView != null) {
            webView.loadUrl(loginUrl);
        } else {
            startWebLogin();
        }
    }

    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();

        // Without an action bar, the close icon and title are skipped and the rest of setup goes
        // on.
        if (actionbar == null) {
            return;
        }

        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionbar.setTitle(R.string.IDMR_TEXT_LOGIN);
    }

    private void setupWebView() {

        // The WebView is created in code and added to this container so that onDestroy can detach
        // it and destroy it.
        webViewContainer = (RelativeLayout) rootView.findViewById(R.id.webViewRL);
        webView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webViewContainer.addView(webView);

        // Cookies are accepted globally so the login pages can keep their session across
        // redirects.
        CookieManager.getInstance().setAcceptCookie(true);

        WebControlBar controlBar = (WebControlBar) findViewById(R.id.web_controlbar);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.web_controlbar_progressbar);
        View progressView = findViewById(R.id.progressView);
        WebLoginListener listener = new WebLoginListener(this);
        WebLoginController controller = new WebLoginController(this, controlBar, progressBar, progressView, listener);
        controller.attach(webView);
    }

    @Override
    public void onBackPressed() {

        // Back steps through web history first. Only when there is nothing to go back to does it
        // count as a cancellation.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        cancelled = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The result broadcast is sent only when the activity is finishing. A pause for any other
        // reason sends nothing, so receivers get one result per finish.
        if (isFinishing()) {
            rootView = null;
            sendLoginResultBroadcast();
        }
    }

    @Override
    public void onDestroy() {

        // The clients are cleared and loading is stopped before the view is removed from its
        // parent and destroyed, so no callbacks reach the activity while it is being torn down.
        if (webView != null) {
            webView.clearHistory();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.destroy();
            webView = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        DebugLog.log(TAG, "finishing login for: " + service + " result:" + loginSucceeded);
        super.onDestroy();
    }

    private void startWebLogin() {
        DebugLog.log(TAG, "loginForWebView service=" + service);
        // When no account is linked, a sign-in URL is fetched with signInUrlCallback. When one is
        // linked, the registration state is checked with an AccountLinkedHandler.
        if (!accountLinker.isLinked()) {
            DebugLog.log(TAG, "getSignInUrl");
            SignInGateway.getSignInUrl(getApplicationContext(), service, signInUrlCallback);
        } else {
            DebugLog.log(TAG, "isAccountLinked");
            SignInGateway.isRegistered(getApplicationContext(), new AccountLinkedHandler(this));
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until the register call finishes; onDestroy
     * dismisses it if it is still held.
     */
    private void signInWithCode(final String code) {
        progressDialog = new LoginProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        SignInGateway.register(getApplicationContext(), service, code, loginCallback);
    }

    private void sendLoginResultBroadcast() {

        Intent intent = new Intent();
        intent.setAction(ACTION_LOGIN);
        // The same value() string used in the launch intent, so receivers can compare it with the
        // service they started.
        intent.putExtra(EXTRA_SERVICE, service.value());
        intent.putExtra(EXTRA_RESULT, loginSucceeded);
        intent.putExtra(EXTRA_CANCELLED_RESULT, cancelled);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static Intent createLoginIntent(Context context, CsxAuth service) {
        return createLoginIntentWithUrl(context, service, null);
    }

    public static Intent createLoginIntentWithUrl(Context context, CsxAuth service, String loginUrl) {
        Intent intent = new Intent(context, SocialLoginActivity.class);
        intent.putExtra(EXTRA_SERVICE, service.value());
        // A null or empty URL is left out, so onCreate reads null and falls back to startWebLogin.
        if (!TextUtils.isEmpty(loginUrl)) {
            intent.putExtra(EXTRA_LOGIN_URL, loginUrl);
        }

        return intent;
    }

    /**
     * The launch uses request code 100; the context must be an Activity or the cast throws.
     */
    public static void launchLogin(Context context, CsxAuth service) {
        Intent intent = createLoginIntent(context, service);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public static void launchLoginWithUrl(Context context, CsxAuth service, String loginUrl) {
        Intent intent = createLoginIntentWithUrl(context, service, loginUrl);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * LocalBroadcastManager delivers only within this process. Receivers should be removed through
     * unregisterLoginReceiver.
     */
    public static void registerLoginReceiver(Context context, BroadcastReceiver loginReceiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN);

        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, filter);
    }

    public static void unregisterLoginReceiver(Context context, BroadcastReceiver loginReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
    }

    /**
     * Token sign-in goes straight to the gateway without opening this activity. A null service
     * returns without calling successListener.
     */
    public static void signIn(Activity activity, CsxAuth service, String token, SuccessListener successListener) {

        if (service == null) {
            return;
        }

        SignInCallback callback = new SignInCallback(activity, successListener, service);

        SignInGateway.signInWithToken(activity, service, token, callback);
    }

    public static String getTag() {
        return TAG;
    }

    public static CsxAuth getService(SocialLoginActivity activity) {
        return activity.service;
    }

    /**
     * Returns the value it was given, for example true in and true out, so a caller can use it
     * inline.
     */
    public static boolean setLoginSucceeded(SocialLoginActivity activity, boolean succeeded) {
        activity.loginSucceeded = succeeded;
        return succeeded;
    }

    public static AccountLinker getAccountLinker(SocialLoginActivity activity) {
        return activity.accountLinker;
    }

    public static LoginProgressDialog getProgressDialog(SocialLoginActivity activity) {
        return activity.progressDialog;
    }

    public static LoginCallbacks.SignInUrlListener getSignInUrlCallback(SocialLoginActivity activity) {
        return activity.signInUrlCallback;
    }

    public static WebView getWebView(SocialLoginActivity activity) {
        return activity.webView;
    }

    /**
     * Lets the handlers start the web login again, for example after a link check, since
     * startWebLogin is private.
     */
    public static void loginForWebView(SocialLoginActivity activity) {
        activity.startWebLogin();
    }

    /**
     * Entry point for an authorisation code read from the web flow; it shows the progress dialog
     * and registers the code with the gateway.
     */
    public static void requestSignInWithCode(SocialLoginActivity activity, String code) {
        activity.signInWithCode(code);
    }

}
