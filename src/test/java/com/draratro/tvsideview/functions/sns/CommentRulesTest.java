package com.draratro.tvsideview.functions.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.csx.calutil.CUResult;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway;
import com.draratro.tvsideview.common.csx.calutil.callback.PostResultCallback;
import com.draratro.tvsideview.common.sns.feeds.FeedWrapper;
import com.draratro.tvsideview.phone.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.sns.SocialServiceStandIn;

/**
 * The comment screen's rules when not signed in: nothing can be sent while the text is empty,
 * a comment is not sent (the caller is told, the screen stays open), and after back the caller
 * hears nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentRulesTest {

    private final SocialServiceStandIn service = new SocialServiceStandIn();
    /**
     * Set only by the callback; it stays null until the screen reports, so it serves as the
     * polling condition and, in the back test, as the expected outcome.
     */
    private final AtomicReference<CUResult> posted = new AtomicReference<CUResult>();
    private CommentActivity comment;
    private View send;

    @Before
    public void setUp() throws Exception {
        service.start();
        System.setProperty("csx.ugraph.url", service.baseUrl());
        SignInGateway.clearCookies();
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity feedScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The feed post carries nothing but its post_id, "post-7".
        CommentActivity.start(feedScreen, new FeedWrapper(new JSONObject().put("post_id", "post-7")), new PostResultCallback() {
            @Override
            public void onResult(CUResult result) {
                posted.set(result);
            }
        });
        // Robolectric records the started intent but launches nothing, so the intent is taken from
        // the application and built into a real CommentActivity here.
        comment = Robolectric.buildActivity(CommentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        send = comment.findViewById(R.id.share_send_button);
        // The tests press whichever of the two views has the click listener, trying
        // share_send_button first.
        if (!send.hasOnClickListeners()) {
            send = comment.findViewById(R.id.comment_send_button_area);
        }
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void withoutSignInTheCommentIsNotSentAndTheScreenStays() throws Exception {
        // The text is still empty here; setting a single space is enough to enable send.
        assertFalse(send.isEnabled());
        ((EditText) comment.findViewById(R.id.sns_comment_edit_text)).setText(" ");
        assertTrue(send.isEnabled());
        send.performClick();
        // At 3000 rounds of at least 20 ms, the wait is about 60 seconds; if the callback never
        // fires, posted.get() stays null and the next line fails.
        for (int i = 0; i < 3000 && posted.get() == null; i++) {
            idle();
        }
        assertEquals(CUResult.Type.CLIENT_NOT_READY, posted.get().getType());
        assertFalse(comment.isFinishing());
        assertTrue(service.comments().isEmpty());
    }

    @Test
    public void afterBackTheCallerHearsNothing() throws Exception {
        ((EditText) comment.findViewById(R.id.sns_comment_edit_text)).setText("Great match!");
        send.performClick();
        // Back is pressed right after send, before any reply is handled; the 300 ms sleep and one
        // idle give a late result time to arrive, and none may reach the callback.
        comment.onBackPressed();
        Thread.sleep(300);
        idle();
        assertNull(posted.get());
    }

    private static void idle() throws InterruptedException {
        // The sleep lets work on other threads progress before the main looper's queued tasks are
        // run.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
