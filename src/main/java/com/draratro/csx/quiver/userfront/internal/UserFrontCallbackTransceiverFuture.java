/*
 * Bridges one OkHttp asynchronous call to the Future interface and to an optional
 * UserFrontClientCallback. When OkHttp calls onResponse or onFailure, the outcome is stored under
 * this object's lock. notifyAndFinish then runs the client callback and releases a one-shot latch.
 * get waits on that latch, so blocking callers see the result only after the callback has
 * returned. Cancellation goes through the underlying Call, and get reports the resulting failure
 * as a CancellationException.
 */
package com.draratro.csx.quiver.userfront.internal;

import com.draratro.csx.quiver.userfront.UserFrontClientCallback;
import com.draratro.csx.quiver.userfront.UserFrontLogger;
import com.draratro.csx.quiver.userfront.exception.UserFrontException;
import com.draratro.csx.quiver.userfront.exception.UserFrontExecutionException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link java.util.concurrent.Future} representing the async operation of a UserFront http call.<br>
 * Additionally transmits normal and abnormal execution results for a
 * {@link com.draratro.csx.quiver.userfront.UserFrontClientCallback}
 */
public class UserFrontCallbackTransceiverFuture implements Future<Response>, Callback {

    public static final String TAG = UserFrontCallbackTransceiverFuture.class.getSimpleName();

    public final Call mHttpCall;
    public final UserFrontClientCallback mClientCallback;

    /**
     * OkHttp calls only one of onResponse or onFailure, so at most one of these is set. Both stay
     * null until then, which is what isDone checks.
     */
    public Response mResponse;
    public UserFrontException mUserFrontException;
    /**
     * The latch has a count of one and is opened after the client callback runs, so get never
     * returns before the callback has finished.
     */
    public final CountDownLatch mCallbackWaiter = new CountDownLatch(1);

    public UserFrontCallbackTransceiverFuture(@NonNull Call httpCall,
                                              @Nullable UserFrontClientCallback clientCallback) {
        mHttpCall = httpCall;
        mClientCallback = clientCallback;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (isCancelled()) {
            UserFrontLogger.getInstance().w(TAG, "Trying to cancel an already cancelled operation. Not allowed.");
            UserFrontLogger.getInstance().v(TAG, "Trying to cancel an already cancelled operation. Not allowed. Request: %s", mHttpCall.request());
            return false;
        }

        if (isDone()) {
            UserFrontLogger.getInstance().w(TAG, "Trying to cancel an already finished operation. Not allowed.");
            UserFrontLogger.getInstance().v(TAG, "Trying to cancel an already finished operation. Not allowed. Request: %s", mHttpCall.request());
            return false;
        }

        if (!mayInterruptIfRunning) {
            UserFrontLogger.getInstance().w(TAG, "Trying to cancel an already running operation. Not allowed.");
            UserFrontLogger.getInstance().v(TAG, "Trying to cancel an already running operation. Not allowed. Request: %s", mHttpCall.request());
            return false;
        }

        UserFrontLogger.getInstance().d(TAG, "Cancelling request: %s", mHttpCall.request());
        // After cancellation OkHttp reports the call through onFailure. getOrThrow turns that
        // failure into a CancellationException because isCancelled is then true.
        mHttpCall.cancel();
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return mHttpCall.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        // Becomes true as soon as a result field is stored, which can be before the client
        // callback has finished and get has been released.
        return (mResponse != null) || (mUserFrontException != null);
    }

    @Override
    public Response get() throws InterruptedException, ExecutionException {
        mCallbackWaiter.await();
        return getOrThrow();
    }

    @Override
    public Response get(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {

        // On timeout the call keeps running, and a late result is still stored and passed to the
        // callback.
        boolean timedOut = !mCallbackWaiter.await(timeout, unit);
        if (timedOut) {
            UserFrontLogger.getInstance().w(TAG, "Throwing TimeoutException.");
            UserFrontLogger.getInstance().d(TAG, "Throwing TimeoutException. timeout=%d unit=%s", timeout, unit);
            throw new TimeoutException("Timeout occurred while waiting for execution of UserFront api.");
        }

        return getOrThrow();
    }

    @NonNull
    private synchronized Response getOrThrow() throws ExecutionException {
        // A stored failure on a cancelled call becomes CancellationException. Any other failure is
        // wrapped in ExecutionException with the UserFrontExecutionException as its cause.
        if (mUserFrontException != null) {
            if (isCancelled()) {
                UserFrontLogger.getInstance().d(TAG, "Throwing CancellationException. Http request[%s] failed with %s", mHttpCall.request(), mUserFrontException);
                throw new CancellationException("Execution of UserFront api was cancelled.");
            }

            UserFrontLogger.getInstance().d(TAG, "Throwing ExecutionException. Http request[%s] failed with %s", mHttpCall.request(), mUserFrontException);
            throw new ExecutionException("Execution of UserFront api failed. Check getCause() for details.", mUserFrontException);
        }

        // Reached only after the latch has opened with no stored exception, so onResponse has set
        // mResponse.
        UserFrontLogger.getInstance().d(TAG, "Returning http response for request[%s] with status code %d", mHttpCall.request(), mResponse.code());
        return mResponse;
    }

    private void notifyAndFinish(@Nullable UserFrontException e, @Nullable Response r) {
        try {
            if (mClientCallback != null) {
                mClientCallback.onComplete(e, r);
            }
        } finally {
            mCallbackWaiter.countDown();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        UserFrontLogger.getInstance().d(TAG, "Http request[%s] failed with exception %s", call.request(), e);
        UserFrontException userFrontException = new UserFrontExecutionException(
                "Execution of UserFront api failed. Check getCause() for details.", e);

        // The lock pairs with the synchronized isDone and getOrThrow, so those methods see the
        // stored result.
        synchronized (this) {
            mUserFrontException = userFrontException;
        }

        notifyAndFinish(userFrontException, null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        UserFrontLogger.getInstance().d(TAG, "Http request[%s] succeeded with status code %d", call.request(), response.code());
        synchronized (this) {
            mResponse = response;
        }

        notifyAndFinish(null, response);
    }

}
