/*
 * Wraps the shared Sns instance as one app-wide object that forwards resume, login, logout,
 * sign-in checks, cancel and activity results to it. Creating the object, on the first getInstance
 * call, turns off SSO for the "facebook" service. Resume, login and logout hand Sns an anonymous
 * listener that forwards to the caller's listener and skips a null one. Login and logout hold the
 * Activity only through a WeakReference and drop their callbacks once it has been collected.
 */
package com.draratro.sel.espresso.io.sns;

import android.app.Activity;
import android.content.Intent;

import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.sns.Listener.LoginListener;
import com.draratro.sns.Listener.LogoutListener;
import com.draratro.sns.Listener.ResumeListener;
import com.draratro.sns.Sns;

import java.lang.ref.WeakReference;

public class SnsOauth {
    private final String LOGTAG = SnsOauth.class.getSimpleName();

    /**
     * Holder idiom: the JVM initializes LazyHolder on the first getInstance call, so exactly one
     * instance is created lazily and without explicit locking.
     */
    private static class LazyHolder {
        public static final SnsOauth sINSTANCE = new SnsOauth();
    }

    public static SnsOauth getInstance() {
        return LazyHolder.sINSTANCE;
    }

    /**
     * Runs once through LazyHolder, so the facebook SSO setting is applied a single time before
     * any forwarded call.
     */
    SnsOauth() {
        Sns sns = Sns.getInstance();
        sns.service("facebook").useSSO(false);
    }

    public boolean resume(final Activity activity, final ResumeListener listener) {

        // A weak reference lets the pending Sns callback exist without keeping the Activity alive.
        final WeakReference<Activity> weakRef = new WeakReference<Activity>(activity);

        Sns sns = Sns.getInstance();
        return sns.resume(activity, new ResumeListener() {
            @Override
            public void onComplete() {
                // Unlike login and logout, completion is forwarded whether or not the Activity is
                // still alive.
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onTokenExpired(String[] serviceNames) {
                String serviceName = StringUtils.join(",", serviceNames).replace("facebook", "Facebook");
                serviceName = serviceName.replace("twitter", "Twitter");
                serviceName = serviceName.replace("getglue", "GetGlue");

                if (listener != null) {
                    // The listener receives the raw service-name array as Sns reported it.
                    listener.onTokenExpired(serviceNames);
                }

                Activity act = weakRef.get();
                if (act != null) {
                }
            }
        });
    }

    public boolean login(final String serviceName, final Activity activity, final LoginListener listener) {

        final WeakReference<Activity> weakRef = new WeakReference<Activity>(activity);

        Sns sns = Sns.getInstance();
        // The boolean comes straight from the named service's login call.
        return sns.service(serviceName).login(activity, new LoginListener(){
            @Override
            public void onLoginComplete() {
                // The callback is dropped when the Activity has been garbage-collected or no
                // listener was given.
                if (weakRef.get() != null && listener != null)  {
                    listener.onLoginComplete();
                }
            }
            @Override
            public void onLoginFailed() {
                if (weakRef.get() != null && listener != null)  {
                    listener.onLoginFailed();
                }
            }
            @Override
            public void onLoginCanceled() {
                // A cancelled login is reported to the caller as onLoginFailed, so callers see one
                // outcome for both cases.
                if (weakRef.get() != null && listener != null)  {
                    listener.onLoginFailed();
                }
            }
        });
    }

    public boolean logout(final String serviceName, final Activity activity, final LogoutListener listener) {

        final WeakReference<Activity> weakRef = new WeakReference<Activity>(activity);

        Sns sns = Sns.getInstance();
        return sns.service(serviceName).logout(activity, new LogoutListener(){
            @Override
            public void onLogoutComplete() {
                if (weakRef.get() != null && listener != null)  {
                    listener.onLogoutComplete();
                }
            }
        });
    }

    /**
     * Answered synchronously by the named service; no listener or Activity is involved.
     */
    public boolean isSignedIn(String serviceName) {
        Sns sns = Sns.getInstance();
        return sns.service(serviceName).isSignedIn();
    }

    public void cancel() {
        Sns sns = Sns.getInstance();
        sns.cancel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sns sns = Sns.getInstance();
        sns.onActivityResult(requestCode,resultCode,data);
    }
}
