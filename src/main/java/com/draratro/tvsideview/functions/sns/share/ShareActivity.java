/*
 * Provides the screen where the user edits a share message and posts it through the CSX status
 * service. The message is built from the title, an optional default message and an optional
 * hashtag. Each post raises requestCount, and each reply is stored in shareResults. Once the reply
 * count equals requestCount, handleShareResults reports through shareHandler and finishes only if
 * every reply succeeded. Helper classes such as ShareHandler, CharCountWatcher, SendClickListener
 * and ShareUpdateCallback cannot reach the private members, so they go through the static
 * dispatch, get and set methods near the end. Callers open the screen with launchShareActivity or
 * startShareActivity.
 */
package com.draratro.tvsideview.functions.sns.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.ItemType;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.SocialService;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.SocialNetworkErrorUtil;

import androidx.appcompat.app.ActionBar;

import app.tv.core.BaseActivity;
import app.tv.core.common.log.AppLogger;
import app.tv.core.common.actionlog.ShareLogEntry;
import app.tv.core.functions.sns.ShareErrorMessages;
import app.tv.core.functions.sns.share.CharCountWatcher;
import app.tv.core.functions.sns.share.CounterInitTask;
import app.tv.core.functions.sns.share.CounterRefreshTask;
import app.tv.core.functions.sns.share.SendClickListener;
import app.tv.core.functions.sns.share.ShareHandler;
import app.tv.core.functions.sns.share.ShareUpdateCallback;
import app.tv.core.view.dialog.ShareProgressDialog;
import app.social.client.api.CsxManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity {
    public static final String TAG = ShareActivity.class.getSimpleName();
    public static String getLogTag() {
		return TAG;
	}

    /**
     * These are the message codes handled by shareHandler, and the message object is the text to
     * show. handleShareResults sends one error message for each failed service, and sends complete
     * only when nothing failed.
     */
    public static final int MSG_SHARE_COMPLETE = 0;
    public static final int MSG_SHARE_ERROR = 1;

    /**
     * launchShareActivity writes these extra keys and onCreate reads them back. Both sides must
     * use the same constants.
     */
    public static final String EXTRA_ID = "sns:id";
    public static final String EXTRA_TITLE = "sns:title";
    public static final String EXTRA_GENRE = "sns:genre";
    public static final String EXTRA_URL = "sns:url";
    public static final String EXTRA_DEFAULT_MESSAGE = "sns:default_message";
    public static final String EXTRA_TW_TAG = "sns:tw_tag";
    public static final String EXTRA_CONTENT_TYPE = "sns:content_type";

    /**
     * Limited characters of twitter.
     */
    public static final int MAX_TWEET_LENGTH = 140;

    public EditText shareEditText = null;
    public TextView charsCounterView = null;
    /**
     * Helpers set this through setRemainingCharCount. A negative value disables the send button
     * whatever the text is.
     */
    public int remainingCharCount = 0;

    public ItemType contentType = null;
    public String title = null;
    public String twitterTag = null;

    public View sendButton = null;
    public ShareProgressDialog progressDialog = null;
    /**
     * requestShare raises this by one before each post, and setRequestCount can overwrite it.
     * checkAllSharesDone compares it with shareResults.size() to decide when every reply is in.
     */
    public int requestCount;

    /**
     * Each key is a service that has replied. A null value means success and an Integer value is
     * that service's error code. A second reply from the same service overwrites its entry and
     * does not raise size(), so it never counts toward requestCount twice.
     */
    public final Map<SocialService, Integer> shareResults = new HashMap<>(1);

    /**
     * Initializing Handler
     */
    public final Handler shareHandler = new ShareHandler(this);

    /**
     * A null value is stored rather than skipping the put, so the success still counts in
     * shareResults.size().
     */
    private void onShareSucceeded(SocialService aServiceId) {
        AppLogger.debug(TAG, "CSX share success!");
        shareResults.put(aServiceId, null);
        checkAllSharesDone();
    }

    private void onShareFailed(SocialService aServiceId, int aErrorCode) {
        AppLogger.debug(TAG, "CSX share fails cause of " + aErrorCode);
        shareResults.put(aServiceId, Integer.valueOf(aErrorCode));
        checkAllSharesDone();
    }

    /**
     * The result flag is ANDed over every entry and stays true only if all values are null. For
     * example, with one success and one error code 5, one error message is sent, result becomes
     * false, the dialog closes and the screen stays open.
     */
    private void handleShareResults() {
    	boolean result = true;
        for (SocialService key : shareResults.keySet()) {
        	result = result & (shareResults.get(key) == null);

            if (shareResults.get(key) != null) {
                shareHandler.sendMessage(shareHandler.obtainMessage(MSG_SHARE_ERROR, ShareErrorMessages.getErrorMessage(this, SocialNetworkErrorUtil.SocialAction.Share, key, shareResults.get(key).intValue())));
            }
        }

        // The dialog is dismissed on both success and failure. Because it is not cancelable, it is
        // dismissed only here and in onDestroy.
        progressDialog.dismiss();
        hideSoftKeyboard();

        if (result) {
            shareHandler.sendMessage(shareHandler.obtainMessage(MSG_SHARE_COMPLETE, getResources().getString(R.string.IDMR_TEXT_COMPLETE_SHARE_STRING)));
            finish();
        }
    }

    /**
     * This runs after every recorded reply. With requestCount 2, the first reply gives size 1 and
     * nothing happens, and the second gives size 2 and triggers handleShareResults.
     */
    private void checkAllSharesDone() {
    	if (shareResults.size() == requestCount) {
    		handleShareResults();
    	}
    }

    /**
     * This does nothing once shareEditText is null, which onDestroy sets.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (shareEditText != null) {
            imm.hideSoftInputFromWindow(shareEditText.getWindowToken(), 0);
        }
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and posts it otherwise.
     */
    private void postCounterInit() {
        runOnUiThread(new CounterInitTask(this));
    }

    private void postCounterRefresh() {
        runOnUiThread(new CounterRefreshTask(this));
    }

    /**
     * TV_PROGRAM content may be sent with empty text, while other types need at least one
     * character. In every case a negative remainingCharCount wins. For example, "abc" with a
     * remaining count of -2 leaves the button disabled. If shareEditText is null, only the count
     * matters.
     */
    private void updateSendButtonState() {
    	boolean share_enable = true;
    	if (shareEditText != null) {
	    	String charSQ = shareEditText.getText().toString();
	    	share_enable = (contentType == ItemType.TV_PROGRAM) ||  (charSQ.length() > 0); //if TV program it is always true!
	    }

    	share_enable = remainingCharCount >= 0 ? share_enable : false;
        sendButton.setEnabled(share_enable);
    }

    private void requestShare(String message) {
        // The count is raised before update is called, so it already includes this request when
        // the callback records its reply.
        requestCount++;
        ShareUpdateCallback callback = new ShareUpdateCallback(this);
        CsxManager.getInstance().getStatusService().update(message, null, null, null, null, null, null, null, callback);
    }

    /**
     * The log is sent with twitter as its only application id, built from the program id and
     * genre.
     */
    private void sendShareActionLog(String id, String genre) {
        List<ActionLogUtil.ApplicationID> applicationIds = new ArrayList<>();
        applicationIds.add(ActionLogUtil.ApplicationID.twitter);
        ShareLogEntry entry = new ShareLogEntry.Builder(id, genre).build();
        ((TvSideView) getApplicationContext()).getActionLogger().sendShareLog(entry, applicationIds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        /** for visual layout */
        setContentView(R.layout.sns_share_layout);
        ba();

        // The dialog is created here but not shown, since showing it is left to the helpers.
        progressDialog = new ShareProgressDialog(this);
        // Tapping outside or Back cannot close the dialog; only handleShareResults and onDestroy dismiss it.
        progressDialog.setCancelable(false);

        /** get extra data from intent */
        String id = intent.getStringExtra(EXTRA_ID);
        title = intent.getStringExtra(EXTRA_TITLE);
        intent.getStringExtra(EXTRA_URL);
        String genre = intent.getStringExtra(EXTRA_GENRE);
        contentType = (ItemType)intent.getSerializableExtra(EXTRA_CONTENT_TYPE);
        charsCounterView = (TextView) findViewById(R.id.sns_schare_chars_counter);
        shareEditText = (EditText) findViewById(R.id.sns_share_edit_text);

        // The initial text is the title followed directly by the default message, with no
        // separator. An empty or null default message leaves just the title.
        String content = title;
        String defaultMsg = intent.getStringExtra(EXTRA_DEFAULT_MESSAGE);
        if (!TextUtils.isEmpty(defaultMsg)) {
            content += defaultMsg;
        }

        shareEditText.setText(content);
        // This puts the caret after the prefilled text so typing continues at the end.
        shareEditText.setSelection(content.length());

        twitterTag = intent.getStringExtra(EXTRA_TW_TAG);

        // The hashtag is appended only when the text does not already contain it, with no
        // separator. For example, "Show #tv" with the tag "#tv" stays unchanged.
        if (!TextUtils.isEmpty(twitterTag)) {
            Editable editable = shareEditText.getText();
            if (TextUtils.isEmpty(editable) || !editable.toString().contains(twitterTag)) {
                editable.append(twitterTag);
                shareEditText.setText(editable);
            }
        }

        ActionBar actionBar = U();
        actionBar.d(true);
        actionBar.c(title);

        actionBar.e(true);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Gravity.END places the inflated send button layout at the trailing edge of the action
        // bar.
        layoutParams.gravity = Gravity.END;
        actionBar.a(getLayoutInflater().inflate(R.layout.share_send_button_layout, null), layoutParams);

        // set listener for share button
        sendButton = findViewById(R.id.share_send_button);
        // The program id and genre are passed to the listener so the send path can build the
        // action log.
        sendButton.setOnClickListener(new SendClickListener(this, id, genre));

        // onCreate runs on the UI thread, so the refresh task runs right away, before the button
        // state is first computed.
        postCounterRefresh();
        updateSendButtonState();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(1, 0);

        // The watcher is added only after the text and hashtag are set, so those setText calls
        // above do not trigger it.
        shareEditText.addTextChangedListener(new CharCountWatcher(this));
        postCounterInit();
    }

    @Override
    public void onDestroy() {
        // The dialog is not cancelable, so it is closed here if the screen is destroyed while a
        // share is still pending.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();

        // After these references are cleared, hideSoftKeyboard skips its work.
        shareEditText = null;
        charsCounterView = null;
        title = null;
        twitterTag = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button hides the keyboard and closes the screen, and the item is still passed on
        // to super.
        if (android.R.id.home == item.getItemId()) {
            hideSoftKeyboard();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // Static access for the helper classes of this screen.
    public static void dispatchShareSucceeded(ShareActivity activity, SocialService service) {
        activity.onShareSucceeded(service);
    }

    public static int getRemainingCharCount(ShareActivity activity) {
        return activity.remainingCharCount;
    }

    /**
     * This returns the live map field itself, so a caller's changes affect checkAllSharesDone.
     */
    public static Map getShareResults(ShareActivity activity) {
        return activity.shareResults;
    }

    public static void dispatchHideSoftKeyboard(ShareActivity activity) {
        activity.hideSoftKeyboard();
    }

    public static ShareProgressDialog getProgressDialog(ShareActivity activity) {
        return activity.progressDialog;
    }

    public static EditText getShareEditText(ShareActivity activity) {
        return activity.shareEditText;
    }

    public static void dispatchCounterRefresh(ShareActivity activity) {
        activity.postCounterRefresh();
    }

    public static void dispatchSendButtonUpdate(ShareActivity activity) {
        activity.updateSendButtonState();
    }

    /**
     * This returns the value it stored, so callers can set and read it in one expression.
     */
    public static int setRequestCount(ShareActivity activity, int count) {
        activity.requestCount = count;
        return count;
    }

    public static int setRemainingCharCount(ShareActivity activity, int count) {
        activity.remainingCharCount = count;
        return count;
    }

    public static void dispatchShareFailed(ShareActivity activity, SocialService service, int errorCode) {
        activity.onShareFailed(service, errorCode);
    }

    public static TextView getCharsCounterView(ShareActivity activity) {
        return activity.charsCounterView;
    }

    public static void dispatchRequestShare(ShareActivity activity, String message) {
        activity.requestShare(message);
    }

    public static void dispatchShareActionLog(ShareActivity activity, String id, String genre) {
        activity.sendShareActionLog(id, genre);
    }

    /**
     * クライアント側から呼び出すためのAPI.
     *
     * @param context シェア画面を起動させるためのActivity
     * @param id      番組ID
     * @param title   番組タイトル名
     * @param genre   番組ジャンル
     */
    public static void startShareActivity(Context context, String id, String title, String genre, ItemType contentType) {
        // This opens the share screen with no URL, default message or hashtag, so the text starts
        // as the title alone.
        launchShareActivity(context, id, title, null, null, null, genre, contentType);
    }

    /**
     * クライアント側から呼び出すためのAPI.
     *
     * @param context            シェア画面を起動させるためのActivity
     * @param id                 番組ID
     * @param title              番組タイトル名
     * @param url                番組のURL
     * @param defaultMsg         デフォルトメッセージ(メッセージ入力欄に初期値で設定される)
     * @param twitterHashtagsStr ツイッターのハッシュタグ(メッセージの後ろにくっつく)
     * @param genre              番組ジャンル
     */
    public static void launchShareActivity(Context context, String id, String title, String url,
                                           String defaultMsg, String twitterHashtagsStr, String genre, ItemType contentType) {
        // A null context is ignored silently and no screen opens.
        if (context == null) {
            return;
        }

        Intent shareIntent = new Intent(context, ShareActivity.class);
        shareIntent.putExtra(EXTRA_ID, id);
        shareIntent.putExtra(EXTRA_TITLE, title);
        shareIntent.putExtra(EXTRA_URL, url);
        shareIntent.putExtra(EXTRA_DEFAULT_MESSAGE, defaultMsg);
        shareIntent.putExtra(EXTRA_TW_TAG, twitterHashtagsStr);
        shareIntent.putExtra(EXTRA_GENRE, genre);
        shareIntent.putExtra(EXTRA_CONTENT_TYPE, contentType);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application context,
        // start the screen.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(shareIntent);
    }

}
