/*
 * Shows a EULA page, a privacy policy page or a combined agreement page in a dialog, and records
 * whether the user accepts it. The options passed to newInstance are kept in static fields, so
 * every instance reads the set from the most recent call. While the dialog is built, resolveUrl
 * picks the page and setUpWebView checks the page's HTTP status on a pool thread.
 * LoadResultHandler gets that status on the main thread, sends a local broadcast of success or
 * failure, and then either loads the page or shows the error view. The accept button stays
 * disabled until LocalWebViewClient reports that the page finished loading with no error, and the
 * button handlers then update preferences and notify the listener or the background callback.
 */
package com.draratro.tvsideview.functions.backgroundtasks;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.window.OnBackInvokedCallback;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.QueuedDialogFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.functions.settings.general.AboutSettingsUtils;
import com.draratro.tvsideview.util.ToastUtil;
import util.threads.IdTask;
import util.threads.ThreadPoolManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Objects;

public class EulaPpDialogFragment extends QueuedDialogFragment {

    /**
     * requestResponseCode passes this same value as both of its timeout arguments.
     */
    public static final int RESPONSE_TIMEOUT_MS = 30000;

    /**
     * broadcastLoadResult sends a local broadcast with this action. Its extras are
     * KEY_EULA_PP_FLAG, which holds an EulaPpFlag id, and KEY_EULA_PP_LOAD_RESULT, which is true
     * only for status 200.
     */
    public static final String EVENT_EULA_PP_LOAD_FINISHED = "event_eula_pp_load_finished";

    public static final String KEY_EULA_PP_FLAG = "key_eula_pp_flag";

    public static final String KEY_EULA_PP_LOAD_RESULT = "key_eula_pp_load_result";

    public static final String TAG = "EulaPpDialogFragment";

    /**
     * This field is static like the other s-prefixed fields, and newInstanceWithOptions overwrites
     * it. All live instances therefore share the listener from the latest call.
     */
    public static EulaPpListener sListener;

    public WebView webView;

    /**
     * resolveUrl sets this before the status check and the page load read it.
     */
    public String url;

    /**
     * This stays 0 for EULA_PP, so that dialog has no title.
     */
    public int titleResId = 0;

    /**
     * This flag and loadErrorOccurred together decide whether updatePositiveButton enables accept.
     */
    public boolean pageLoaded;

    public ProgressBar progressBar;

    /**
     * onPageLoadError sets this and setUpWebView resets it. Once it is true, accept stays disabled
     * for this dialog.
     */
    public boolean loadErrorOccurred;

    public static EulaPpFlag sFlag;

    /**
     * When true, decline completes sCallback instead of showing the invalid-agreement dialog, and
     * accept starts sCallback.
     */
    public static boolean sFromBackgroundTask;

    public static String sLangCode;

    /** When set, the dialog only shows the text and offers no accept/decline choice. */
    public static boolean sViewOnly;

    /**
     * This is cleared after onStarted or onCompleted runs, so each callback that is set fires at
     * most once.
     */
    public static BackgroundTaskCallback sCallback;

    /**
     * setUpWebView creates this on the thread that builds the dialog. The pool task posts its
     * status message here, so LoadResultHandler runs on that thread.
     */
    public Handler handler;

    /** Receives the HTTP status of the page URL in {@link Message#what}. */
    public static class LoadResultHandler implements Handler.Callback {

        /**
         * Weak references let a late status reply arrive without keeping a gone fragment or view
         * alive. Such replies are dropped.
         */
        public WeakReference<EulaPpDialogFragment> fragmentRef;

        public WeakReference<View> viewRef;

        public LoadResultHandler(EulaPpDialogFragment eulaPpDialogFragment, View view) {
            this.fragmentRef = new WeakReference<>(eulaPpDialogFragment);
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public boolean handleMessage(Message message) {
            EulaPpDialogFragment eulaPpDialogFragment = this.fragmentRef.get();
            View view = this.viewRef.get();
            if (eulaPpDialogFragment != null && view != null && !eulaPpDialogFragment.isDetached()) {
                // Any status other than 200 counts as a failure, including the -1 that
                // requestResponseCode returns and a 404.
                eulaPpDialogFragment.broadcastLoadResult(message.what == 200);
                if (message.what != 200) {
                    eulaPpDialogFragment.showLoadErrorToast();
                    // The page and spinner are hidden and the error view is shown in their place.
                    eulaPpDialogFragment.webView.setVisibility(View.GONE);
                    eulaPpDialogFragment.progressBar.setVisibility(View.GONE);
                    view.findViewById(R.id.eula_pp_dialog_fragment_id1).setVisibility(View.VISIBLE);
                    // A view-only dialog offers no choice, so after the error toast it is
                    // dismissed instead of staying open on the error view.
                    if (sViewOnly) {
                        eulaPpDialogFragment.dismissAllowingStateLoss();
                    }
                } else {
                    // Only a 200 status leads to the real load. The page's own result then arrives
                    // through LocalWebViewClient.
                    eulaPpDialogFragment.webView.loadUrl(eulaPpDialogFragment.url);
                }
            }
            return false;
        }
    }

    public enum EulaPpFlag {
        INVALID(0),
        EULA(1),
        PP(2),
        EULA_PP(3);

        private int mId;

        EulaPpFlag(int i6) {
            this.mId = i6;
        }

        /**
         * This is a linear search over the constants. An unknown id such as 7 gives INVALID rather
         * than null.
         */
        public static EulaPpFlag getFlag(int i6) {
            for (EulaPpFlag eulaPpFlag : values()) {
                if (eulaPpFlag.mId == i6) {
                    return eulaPpFlag;
                }
            }
            return INVALID;
        }

        public int getId() {
            return this.mId;
        }
    }

    public interface EulaPpListener {
        void onAccept();

        void onCanceled();
    }

    /**
     * The tag a dialog for flag is shown under, so that one dialog per flag is on screen.
     */
    public static String getFragmentTag(EulaPpFlag flag) {
        // For EULA this gives "EulaPpDialogFragment:EULA".
        return EulaPpDialogFragment.class.getSimpleName() + ":" + flag.name();
    }

    public static EulaPpDialogFragment newInstance(EulaPpListener eulaPpListener, EulaPpFlag eulaPpFlag, String str, boolean z6) {
        return newInstanceWithOptions(eulaPpListener, eulaPpFlag, str, z6, null, false);
    }

    /**
     * Every option is stored in a static field before the fragment is built, and the fragment
     * carries no arguments. Any instance therefore reads whatever the latest call set.
     */
    public static EulaPpDialogFragment newInstanceWithOptions(EulaPpListener eulaPpListener, EulaPpFlag eulaPpFlag, String str, boolean z6, BackgroundTaskCallback backgroundTaskCallback, boolean z7) {
        sListener = eulaPpListener;
        sFlag = eulaPpFlag;
        sLangCode = str;
        sViewOnly = z6;
        sCallback = backgroundTaskCallback;
        sFromBackgroundTask = z7;
        return new EulaPpDialogFragment();
    }

    /**
     * Unlike getFragmentTag, this puts the flag in brackets. EULA_PP gives
     * "EulaPpDialogFragment[EULA_PP]", and INVALID gives an empty string.
     */
    public static String getDialogTag(EulaPpFlag eulaPpFlag) {
        switch (eulaPpFlag) {
            case PP:
                return EulaPpDialogFragment.class.getSimpleName() + "[PP]";
            case EULA:
                return EulaPpDialogFragment.class.getSimpleName() + "[EULA]";
            case EULA_PP:
                return EulaPpDialogFragment.class.getSimpleName() + "[EULA_PP]";
            default:
                return "";
        }
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // onCreateDialog returns null when no URL resolves. Turning off dialog mode before
        // super.onActivityCreated stops DialogFragment from working on a missing dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(bundle);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Dismissing a view-only dialog does nothing extra. In the other modes, cancelling first
        // ends the host activity and then tells the listener.
        if (!sViewOnly && getActivity() != null) {
            getActivity().finish();
            EulaPpListener eulaPpListener = sListener;
            if (eulaPpListener != null) {
                eulaPpListener.onCanceled();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // An INVALID or unset flag produces no dialog.
        if (!resolveUrl()) {
            return null;
        }
        View contentView = inflateContentView();
        // The progress bar must be bound before setUpWebView, because its offline path hides the
        // bar.
        bindProgressBar(contentView);
        setUpWebView(contentView);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The plain agreement dialog has no title. View-only and background-task dialogs show the
        // EULA or PP title, and EULA_PP shows none.
        if (!isStandardMode() && this.titleResId != 0) {
            builder.setTitle(getResources().getString(this.titleResId));
        }
        if (sViewOnly) {
            // With a null listener, OK only closes the dialog.
            builder.setPositiveButton(R.string.dialog_ok_label, null);
        } else {
            builder.setPositiveButton(getResources().getString(R.string.eula_agree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i6) {
                    if (EulaPpDialogFragment.this.isStandardMode()) {
                        ActionLogManager.getInstance().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_EULA_PP_UPDATE_DIALOG, ActionLogUtil.ButtonId.ACCEPT);
                    }
                    // Nothing is recorded or notified when the application or its preferences are
                    // missing. The dialog still closes, as AlertDialog buttons always do.
                    if (EulaPpDialogFragment.this.getActivity() != null && EulaPpDialogFragment.this.getActivity().getApplication() != null) {
                        AppPreferences preferences = ((TvSideView) EulaPpDialogFragment.this.getActivity().getApplication()).getPreferences();
                        if (preferences != null) {
                            // EULA_PP marks both agreements as accepted. INVALID marks none, but
                            // the callbacks below still run.
                            if (sFlag == EulaPpFlag.EULA) {
                                preferences.setEulaAccepted(true);
                            } else if (sFlag == EulaPpFlag.PP) {
                                preferences.setPpAccepted(true);
                            } else if (sFlag == EulaPpFlag.EULA_PP) {
                                preferences.setEulaAccepted(true);
                                preferences.setPpAccepted(true);
                            }
                            // The background callback runs before the listener and is then cleared
                            // so that it fires only once.
                            if (sFromBackgroundTask && sCallback != null) {
                                sCallback.onStarted();
                                sCallback = null;
                            }
                            if (sListener != null) {
                                sListener.onAccept();
                            }
                        }
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.eula_disagree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i6) {
                    // In background-task mode, decline only completes the pending task and the
                    // listener is not told. The invalid-agreement dialog appears only in the other
                    // modes.
                    if (sFromBackgroundTask) {
                        if (sCallback != null) {
                            sCallback.onCompleted();
                            sCallback = null;
                        }
                        return;
                    }
                    AboutSettingsUtils.showInvalidAgreementDialog(EulaPpDialogFragment.this.getActivity());
                }
            });
        }
        builder.setView(contentView);
        // Screen-view logging, like accept-click logging, happens only in standard mode.
        if (isStandardMode()) {
            ActionLogManager.getInstance().reportScreenViewSimple(ActionLogUtil.ScreenId.SCREEN_EULA_PP_UPDATE_DIALOG);
        }
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sViewOnly) {
            return;
        }
        // On the first resume pageLoaded is false, so this disables accept until onPageLoaded
        // runs.
        updatePositiveButton();
        // This stops back and outside touch from cancelling the dialog, so only the buttons close
        // it.
        setCancelable(false);
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Back navigates inside the web view instead of closing the dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Priority 0 is the default. The callback removes itself when it first runs, so only
            // one back gesture reaches the web view until the next onResume registers a new
            // callback.
            dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, new OnBackInvokedCallback() {
                public void onBackInvoked() {
                    dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
                    EulaPpDialogFragment.this.goBackInWebView();
                }
            });
        } else {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i6, KeyEvent keyEvent) {
                    // Returning false leaves the event unconsumed.
                    if (i6 == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        // Only the up event of back reaches this line, so each press steps back
                        // one page.
                        EulaPpDialogFragment.this.goBackInWebView();
                    }
                    return false;
                }
            });
        }
    }

    public final void goBackInWebView() {
        WebView webView = this.webView;
        // When the web view has no history this does nothing, so back has no visible effect on the
        // first page.
        if (webView != null && webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    public final View inflateContentView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.eula_pp_dialog_fragment_layout1, null);
    }

    /**
     * Nothing is sent once the host activity is gone or finishing. sFlag must be set here, because
     * its id goes into the extras.
     */
    public final void broadcastLoadResult(boolean z6) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent(EVENT_EULA_PP_LOAD_FINISHED);
            intent.putExtra(KEY_EULA_PP_FLAG, sFlag.getId());
            intent.putExtra(KEY_EULA_PP_LOAD_RESULT, z6);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Sends every link out of the dialog and reports page completion and errors back to the
     * fragment.
     */
    public class LocalWebViewClient extends WebViewClient {
        private LocalWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            EulaPpDialogFragment.this.onPageLoaded();
        }

        @Override
        @SuppressLint({"NewApi"})
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // This overload reports a failure for any resource the page loads, not only the main
            // document. One broken subresource therefore also marks the load as failed.
            EulaPpDialogFragment.this.onPageLoadError(webResourceRequest.getUrl().toString(), webResourceError.getErrorCode(), webResourceError.getDescription());
        }

        @Override
        @SuppressLint({"NewApi"})
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // Each link the page follows opens through an ACTION_VIEW intent, and returning true
            // stops the web view from navigating itself. The initial loadUrl does not pass through
            // here.
            webView.getContext().startActivity(new Intent("android.intent.action.VIEW", webResourceRequest.getUrl()));
            return true;
        }
    }

    /** True when shown as the plain agreement dialog, neither view-only nor from a background task. */
    public final boolean isStandardMode() {
        return (sViewOnly || sFromBackgroundTask) ? false : true;
    }

    public final void updatePositiveButton() {
        Button button;
        // The button enables only when loaded and error-free.
        if ((getDialog() instanceof AlertDialog) && getDialog() != null && (button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)) != null) {
            button.setEnabled(this.pageLoaded && !this.loadErrorOccurred);
        }
    }

    public final void onPageLoaded() {
        // new Handler() binds to the calling thread's looper, which is the main thread for
        // WebViewClient callbacks. The page appears 1000 ms after onPageFinished, and accept is
        // enabled then only if no error was reported.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EulaPpDialogFragment.this.webView.setVisibility(View.VISIBLE);
                EulaPpDialogFragment.this.progressBar.setVisibility(View.GONE);
                EulaPpDialogFragment.this.pageLoaded = true;
                EulaPpDialogFragment.this.updatePositiveButton();
            }
        }, 1000L);
    }

    /**
     * Returns the status code for str, or -1 after logging a timeout or IO failure.
     * SocketTimeoutException is caught first because it is itself an IOException and would
     * otherwise be logged as a plain IO error.
     */
    public final int requestResponseCode(String str) {
        try {
            return NetworkUtil.getHttpResponseCode(str, 30000, 30000);
        } catch (SocketTimeoutException e6) {
            ActionLogManager.getInstance().reportEulaError(ActionLogUtil.ErrorFunctionId.EULAPP_RESPONSE_STATUS_TIMEOUT, str, null, getErrorMessage(e6));
            return -1;
        } catch (IOException e7) {
            ActionLogManager.getInstance().reportEulaError(ActionLogUtil.ErrorFunctionId.EULAPP_RESPONSE_IO_EXCEPTION, str, null, getErrorMessage(e7));
            return -1;
        }
    }

    /**
     * An exception with no message falls back to toString, which gives at least the class name.
     */
    public final String getErrorMessage(Exception exc) {
        return exc.getMessage() != null ? exc.getMessage() : exc.toString();
    }

    /**
     * This neither hides the web view nor shows the error view. It only shows a toast, logs the
     * numeric code as text and blocks accept.
     */
    public final void onPageLoadError(String str, int i6, CharSequence charSequence) {
        Objects.toString(charSequence);
        showLoadErrorToast();
        ActionLogManager.getInstance().reportEulaError(ActionLogUtil.ErrorFunctionId.EULAPP_PAGE_LOAD_ERROR, str, String.valueOf(i6), charSequence != null ? String.valueOf(charSequence) : "");
        this.loadErrorOccurred = true;
    }

    public final void bindProgressBar(View view) {
        this.progressBar = (ProgressBar) view.findViewById(R.id.control_bar);
    }

    /**
     * url must be resolved and progressBar bound before this runs. The handler is created before
     * the task is submitted, so the reply always has a target.
     */
    public final void setUpWebView(final View view) {
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        this.webView = webView;
        // The web view keeps its layout space but stays hidden until the page has loaded.
        webView.setVisibility(View.INVISIBLE);
        this.webView.setWebViewClient(createWebViewClient());
        this.loadErrorOccurred = false;
        this.handler = new Handler(new LoadResultHandler(this, view));
        // When offline, no status check runs, so no load-result broadcast is sent and the error
        // view appears at once.
        if (!NetworkUtil.isConnected(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.streaming_network_error, 1);
            this.webView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            view.findViewById(R.id.eula_pp_dialog_fragment_id1).setVisibility(View.VISIBLE);
            return;
        }
        // Check the page's HTTP status off the main thread; the handler loads it on success
        ThreadPoolManager.getInstance().submit(new IdTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = EulaPpDialogFragment.this.requestResponseCode(EulaPpDialogFragment.this.url);
                EulaPpDialogFragment.this.handler.sendMessage(message);
            }
        });
    }

    @NonNull
    public final WebViewClient createWebViewClient() {
        return new LocalWebViewClient();
    }

    /**
     * Sets url, and the title for single agreements, for the current flag. Along with the language
     * code, it passes isStandardMode to the URL lookup. INVALID or an unset flag returns false.
     */
    public final boolean resolveUrl() {
        if (sFlag == EulaPpFlag.EULA) {
            this.url = AboutSettingsUtils.getEulaUrl(sLangCode, isStandardMode());
            this.titleResId = R.string.eula_title;
            return true;
        }
        if (sFlag == EulaPpFlag.PP) {
            this.url = AboutSettingsUtils.getPpUrl(sLangCode, isStandardMode());
            this.titleResId = R.string.pp_title;
            return true;
        }
        if (sFlag == EulaPpFlag.EULA_PP) {
            this.url = AboutSettingsUtils.getEulaPpUrl(sLangCode, isStandardMode());
            return true;
        }
        return false;
    }

    public final void showLoadErrorToast() {
        int i6;
        // The handler can fire after the fragment is detached, and getString on a detached
        // fragment throws.
        if (!isAdded()) {
            return;
        }
        EulaPpFlag eulaPpFlag = sFlag;
        if (eulaPpFlag == EulaPpFlag.PP) {
            i6 = R.string.pp_load_error;
        } else {
            // INVALID falls through to the combined EULA/PP message, the same as EULA_PP.
            i6 = eulaPpFlag == EulaPpFlag.EULA ? R.string.eula_load_error : R.string.eula_pp_load_error;
        }
        ToastUtil.showToast(getContext(), getString(i6), 0);
    }
}
