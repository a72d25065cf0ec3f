package com.draratro.tvsideview.functions.sns.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.csx.calutil.SignInGateway.CsxAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import standin.sns.SocialServiceStandIn;

/**
 * The login screen's branches: a sign-in the gateway refuses, a stored sign-in the gateway no
 * longer knows, and leaving the sign-in page with back.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    private final SocialServiceStandIn service = new SocialServiceStandIn();
    /**
     * Holds the latest broadcast intent, which the receiver registered in setUp sets on each
     * delivery.
     */
    private final AtomicReference<Intent> loginResult = new AtomicReference<Intent>();
    private TvSideViewApplication app;

    @Before
    public void setUp() throws Exception {
        service.start();
        System.setProperty("csx.signin.url", service.baseUrl());
        app = (TvSideViewApplication) RuntimeEnvironment.getApplication();
        SocialLoginActivity.registerLoginReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loginResult.set(intent);
            }
        });
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void aSignInCodeTheGatewayRefusesEndsTheLoginUnsuccessful() throws Exception {
        ActivityController<SocialLoginActivity> login = openSignInPage();
        WebView webView = SocialLoginActivity.getWebView(login.get());
        // The return address carries a code the gateway never issued; the client must still take
        // the navigation over.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                service.baseUrl() + "/signin/done?sts=never-given"));
        for (int i = 0; i < 3000 && !login.get().isFinishing(); i++) {
            idle();
        }
        login.pause();
        idle();
        // The default of true makes a missing extra fail, so the check passes only on an explicit
        // false; no id may be stored either.
        assertFalse(loginResult.get().getBooleanExtra(SocialLoginActivity.EXTRA_RESULT, true));
        assertNull(app.getServices().getCsxId());
    }

    @Test
    public void aStoredSignInTheGatewayDoesNotKnowOpensTheSignInPageAgain() throws Exception {
        // The id is stored before the screen opens, and openSignInPage itself asserts that the
        // sign-in page is loaded anyway.
        app.getServices().setCsxId("csx-user-unknown");
        ActivityController<SocialLoginActivity> login = openSignInPage();
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void backOnTheSignInPageCancelsTheLogin() throws Exception {
        ActivityController<SocialLoginActivity> login = openSignInPage();
        // After back, the broadcast must mark the login as cancelled and unsuccessful, and must
        // name the service by CsxAuth.FACEBOOK's value.
        login.get().onBackPressed();
        login.pause();
        idle();
        assertTrue(loginResult.get().getBooleanExtra(SocialLoginActivity.EXTRA_CANCELLED_RESULT, false));
        assertFalse(loginResult.get().getBooleanExtra(SocialLoginActivity.EXTRA_RESULT, true));
        assertEquals(CsxAuth.FACEBOOK.value(), loginResult.get().getStringExtra(SocialLoginActivity.EXTRA_SERVICE));
    }

    @Test
    public void aMailLinkOnTheSignInPageIsLeftToTheWebView() throws Exception {
        ActivityController<SocialLoginActivity> login = openSignInPage();
        WebView webView = SocialLoginActivity.getWebView(login.get());
        // A mail link is not taken over by the client (false), and the screen stays open.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "mailto:help@example.com"));
        assertFalse(login.get().isFinishing());
    }

    private ActivityController<SocialLoginActivity> openSignInPage() throws Exception {
        ActivityController<SocialLoginActivity> login = Robolectric.buildActivity(SocialLoginActivity.class,
                SocialLoginActivity.createLoginIntent(app, CsxAuth.FACEBOOK)).setup();
        WebView webView = SocialLoginActivity.getWebView(login.get());
        // The poll runs up to 3000 rounds of at least 20 ms each, about 60 seconds.
        for (int i = 0; i < 3000 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            idle();
        }
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(service.baseUrl() + "/signin/page"));
        return login;
    }

    private static void idle() throws InterruptedException {
        // The sleep gives other threads time before the queued main-looper tasks run.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
