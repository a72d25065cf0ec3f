/*
 * Lets the user type a comment on a feed entry and post it. start() stores the target feed, the
 * result callback and the application context in static fields, and the launched activity reads
 * them later, so a second start() replaces the first target. Text changes enable or disable the
 * send button. postComment shows a blocking progress dialog and posts through SocialPostApi, and
 * onPostResult hands the result to the UI thread only while a callback is still registered.
 */
package com.draratro.tvsideview.functions.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.common.csx.calutil.callback.PostResultCallback;
import com.draratro.tvsideview.common.csx.calutil.ugraph.part.post.SocialPostApi;
import com.draratro.tvsideview.common.sns.feeds.FeedWrapper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.SocialNetworkErrorUtil;
import com.draratro.util.ScreenUtil;

import app.dialog.ProgressDialog2;

public class CommentActivity extends TvSideViewActivity {

    /**
     * log TAG
     */
    final static String TAG = CommentActivity.class.getSimpleName();

    protected EditText commentEdit;
    private View sendButton = null;
    protected ProgressDialog2 progressDialog = null;

    /**
     * These are static, so they are shared by every instance and outlive the activity that set
     * them.
     */
    private static FeedWrapper feed;
    static protected PostResultCallback resultCallback;
    static Context appContext;

    @Override
    public void onBackPressed() {
        // Clearing the callback on back press makes onPostResult skip delivery for a post that is
        // still in flight.
        resultCallback = null;
        super.onBackPressed();
    }

    public static void start(FragmentActivity activity, FeedWrapper target, PostResultCallback callback) {
        feed = target;
        resultCallback = callback;
        appContext = activity.getApplicationContext();
        if (null != appContext) {
            Intent i = new Intent(appContext, CommentActivity.class);
            // The application context is not an Activity, so the new-task flag is needed to start
            // an activity from it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sns_comment_layout);
        setupToolbar();
        commentEdit = (EditText) findViewById(R.id.sns_comment_edit_text);
        commentEdit.addTextChangedListener(new CommentTextWatcher(this));

        progressDialog = new ProgressDialog2(this);
        // The progress dialog cannot be dismissed by the user, so it stays up until it is closed
        // in code.
        progressDialog.setCancelable(false);

        // ActionBar にタイトルを表示
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_COMMENT_STRING));
        setupSendButton();
    }

    protected int getSendLayoutId() {
        return R.layout.share_send_button_layout;
    }

    /**
     * Send ボタンを初期化
     */
    protected void setupSendButton() {
        ActionBar actionbar = getSupportActionBar();
        // On phone screens the send button lives in a custom action bar view; otherwise it is
        // found in the activity layout, and either view must exist before the listener is set.
        if (isPhoneLayout()) {
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setCustomView(getSendLayoutId());
            sendButton = findViewById(R.id.share_send_button);
        } else {
            sendButton = findViewById(R.id.comment_send_button_area);
        }
        sendButton.setOnClickListener(new CommentSendClickListener(this));
        String text = commentEdit.getText().toString();
        // The initial state follows the current text, so empty text starts with sending disabled.
        updateSendButton(text == null ? 0 : text.length());
    }

    protected boolean isPhoneLayout() {
        return ScreenUtil.isPhoneScreen(this);
    }

    protected void updateSendButton(int len) {
        // Zero or negative lengths disable sending; any typed character enables it.
        if (len <= 0) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    /**
     * コメントを投稿する
     */
    public void postComment(String comment) {
        // Without a target feed there is nothing to comment on, so the screen closes without
        // posting.
        if (feed == null) {
            finish();
            return;
        }
        progressDialog.show();
        SocialPostApi.postComment(getApplicationContext(), feed.getPostId(), comment, new CommentPostCallback(this));
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onPostResult(CUResult result) {
        // The result is posted to the UI thread, since the post callback may not arrive there.
        if (resultCallback != null) {
            runOnUiThread(new PostResultRunnable(this, result));
        }
    };

    protected SocialNetworkErrorUtil.SocialAction getSocialAction() {
        return SocialNetworkErrorUtil.SocialAction.Comment;
    };
}
