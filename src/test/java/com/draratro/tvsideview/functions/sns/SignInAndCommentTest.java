package com.draratro.tvsideview.functions.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;
import com.draratro.tvsideview.common.csx.calutil.callback.PostResultCallback;
import com.draratro.tvsideview.common.sns.feeds.FeedWrapper;
import com.draratro.tvsideview.functions.sns.login.SocialLoginActivity;
import com.draratro.tvsideview.phone.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.sns.SocialServiceStandIn;

/**
 * Sign in through the sign-in gateway stand-in (its sign-in page lets the user in), then comment
 * on a feed post: the social service stand-in receives the comment from the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAndCommentTest {

    private final SocialServiceStandIn service = new SocialServiceStandIn();

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void signInThenPostAComment() throws Exception {
        service.start();
        System.setProperty("csx.signin.url", service.baseUrl());
        System.setProperty("csx.ugraph.url", service.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Intent> loginResult = new AtomicReference<Intent>();
        // The receiver is registered before the login screen is built, so the result broadcast is
        // captured in loginResult.
        SocialLoginActivity.registerLoginReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loginResult.set(intent);
            }
        });

        // The login screen asks the gateway for the sign-in page and opens it.
        ActivityController<SocialLoginActivity> login = Robolectric.buildActivity(SocialLoginActivity.class,
                SocialLoginActivity.createLoginIntent(app, CsxAuth.FACEBOOK)).setup();
        WebView webView = SocialLoginActivity.getWebView(login.get());
        // Robolectric's WebView only records the URL it was asked to load and fetches nothing, so
        // the loop waits for that record, about 60 seconds at most (3000 × 20 ms).
        for (int i = 0; i < 3000 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            idle();
        }
        String page = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(page);

        // The page signs the user in and sends the browser to the gateway's return address.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header holds the return address that the
        // page sends the browser to, instead of the connection going there.
        connection.setInstanceFollowRedirects(false);
        String returnAddress = connection.getHeaderField("Location");
        connection.disconnect();
        // Handing the return address to the WebView client stands in for the browser navigating
        // there; true means the client took the navigation over rather than leaving it to the
        // WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, returnAddress));
        for (int i = 0; i < 3000 && !login.get().isFinishing(); i++) {
            idle();
        }
        assertTrue(login.get().isFinishing());
        // The screen is paused and the looper run before the broadcast result is read; the test
        // expects the result by then.
        login.pause();
        idle();
        // The default of false makes a missing extra fail the check, just like an unsuccessful
        // sign-in.
        assertTrue(loginResult.get().getBooleanExtra(SocialLoginActivity.EXTRA_RESULT, false));

        // Comment on a post of the feed.
        FragmentActivity feedScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AtomicReference<CUResult> posted = new AtomicReference<CUResult>();
        CommentActivity.start(feedScreen, new FeedWrapper(new JSONObject().put("post_id", "post-7")), new PostResultCallback() {
            @Override
            public void onResult(CUResult result) {
                posted.set(result);
            }
        });
        // The comment screen's intent is taken from the application's record of started activities
        // and built into a real activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        ((EditText) comment.findViewById(R.id.sns_comment_edit_text)).setText("Great match!");
        View send = comment.findViewById(R.id.share_send_button);
        // Whichever of the two views carries the click listener is the send control, with
        // share_send_button tried first.
        if (!send.hasOnClickListeners()) {
            send = comment.findViewById(R.id.comment_send_button_area);
        }
        assertTrue(send.isEnabled());
        send.performClick();
        // The poll stops as soon as the callback stores a result, or after about 60 seconds.
        for (int i = 0; i < 3000 && posted.get() == null; i++) {
            idle();
        }
        assertEquals(CUResult.Type.SUCCESS, posted.get().getType());
        assertTrue(comment.isFinishing());
        // Each recorded comment is an array whose first element is the post id and whose second is
        // the text.
        List<String[]> comments = service.comments();
        assertEquals(1, comments.size());
        assertEquals("post-7", comments.get(0)[0]);
        assertEquals("Great match!", comments.get(0)[1]);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
