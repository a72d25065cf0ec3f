package app.sideview.common.core.csx.signin;

import com.draratro.tvsideview.common.csx.quiver.UFError;

/**
 * Callbacks of the sign-in gateway calls. They are called on the thread that got the server's
 * answer, not on the UI thread.
 */
public class SignInCallbacks {

    /** Told of a failed call. */
    public interface ErrorCallback {
        void onError(UFError error);
    }

    /** A call that answers a value. */
    public interface ValueCallback<T> extends ErrorCallback {
        void onSuccess(T value);
    }

    /** A call that answers only whether it succeeded. */
    public interface ResultCallback extends ErrorCallback {
        void onSuccess();
    }
}
