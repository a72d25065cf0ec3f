/*
 * Saves an OAuth token for an SNS service into preferences and clears it in memory. For facebook,
 * load reads it back and the service is signed in with the same token. For getglue, resume returns
 * true but leaves the service signed out.
 */
package com.draratro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.oauth.Oauth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An SNS login is kept in the preferences and read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void savedLoginIsLoadedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        Service facebook = Sns.getInstance().service("facebook");
        facebook.oauth.setAccessToken(new Oauth.OauthToken("token", "secret", "raw"));
        facebook.save(context, 0);

        // Clearing the in-memory token makes the sign-in after load depend only on what save
        // wrote.
        facebook.oauth.setAccessToken((Oauth.OauthToken) null);
        facebook.load(context);

        assertTrue(facebook.isSignedIn());
        assertEquals("token", facebook.getAccessToken());
    }

    @Test
    public void getglueDropsItsSavedLoginOnResume() {
        Context context = RuntimeEnvironment.getApplication();
        Service getglue = Sns.getInstance().service("getglue");
        getglue.oauth.setAccessToken(new Oauth.OauthToken("token", "secret", "raw"));
        getglue.save(context, 0);
        getglue.oauth.setAccessToken((Oauth.OauthToken) null);

        // resume reports true, yet the getglue login saved just above is not restored.
        assertTrue(getglue.resume(context));
        assertFalse(getglue.isSignedIn());
    }
}
