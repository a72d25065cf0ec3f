/*
 * Wraps one PortForward mapping, named by its description, in RxJava Observables that open and
 * close the forward through a PortForwardClient. Each Observable makes its blocking client call
 * when subscribed, and each ends in mapErrors, so a subscriber only ever sees an RAErrorException
 * as the error. Opening emits the local port. If opening fails with RpcException code 7 or 800, it
 * first runs a close attempt and then passes the error on. Closing retries on code 7 up to
 * MAX_RETRY_COUNT times.
 */
package com.draratro.tvsideview.common.remoteaccess;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class PortMapping {

    public static final String logTag = PortMapping.class.getSimpleName();
    public static final int MAX_RETRY_COUNT = 3;

    public final String remoteAddr;
    public final int remotePort;
    public final String deviceId;
    public final String description;
    public final PortForwardClient client;

    public PortMapping(String deviceId, String description, String remoteAddr, int remotePort, PortForwardClient client) {
        this.deviceId = deviceId;
        this.description = description;
        this.remoteAddr = remoteAddr;
        this.remotePort = remotePort;
        this.client = client;
    }

    public Observable<Integer> openPortForward() {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    // Runs on the subscribing thread, because nothing in this chain sets a
                    // scheduler.
                    int port = client.startPortForward(remoteAddr, remotePort, deviceId, description);
                    subscriber.onNext(port);
                } catch (RpcExecutionException | RpcCallException | UnexpectedResponseException e) {
                    RaLog.logError("Failed to start PortForward", e);
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                if (t instanceof RpcException) {
                    RpcException e = (RpcException) t;
                    // For codes 7 and 800, a stop for this description is fired. Its result and
                    // its error are both discarded, so the caller still gets only the original
                    // open error.
                    if (e.getErrorCode() == 7 || e.getErrorCode() == 800)
                    {
                        closePortForward().subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void v) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable closeError) {
                                // Stop failures are already logged in closePortForward.
                            }
                        });
                    }
                }
            }
        }).onErrorResumeNext(this.<Integer>mapErrors());
    }

    public Observable<Void> closePortForward() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    client.stopPortForward(description);
                    // Emits a single null, so a successful stop still gives the subscriber one
                    // onNext.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } catch (RpcExecutionException | RpcCallException e) {
                    RaLog.logError("Failed to stop PortForward", e);
                    subscriber.onError(e);
                }
            }
        }).retry(new Func2<Integer, Throwable, Boolean>() {
            @Override
            public Boolean call(Integer numRetries, Throwable throwable) {
                if (throwable instanceof RpcException) {
                     // Only code 7 is retried. numRetries is 1 after the first failure, so with
                     // MAX_RETRY_COUNT 3 the stop call runs at most three times.
                     return ((RpcException) throwable).getErrorCode() == 7 && numRetries < MAX_RETRY_COUNT;
                }
                return false;
            }
        }).onErrorResumeNext(this.<Void>mapErrors());
    }

    /**
     * Builds the onErrorResumeNext fallback. An RpcException code is mapped through
     * RpcServiceBase.errorFromCode, an UnexpectedResponseException becomes UNEXPECTED_RESPONSE,
     * and anything else becomes an RAErrorException with no argument. The stream still ends in
     * error; only the error type changes.
     */
    public final <T extends Object> Func1<Throwable, Observable<? extends T>> mapErrors() {
        return new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable throwable) {
                if (throwable instanceof RpcException) {
                    RpcException e = (RpcException) throwable;
                    return Observable.error(new RAErrorException(RpcServiceBase.errorFromCode(e.getErrorCode())));
                }
                if (throwable instanceof UnexpectedResponseException) {
                    return Observable.error(new RAErrorException(RAError.UNEXPECTED_RESPONSE));
                }
                return Observable.error(new RAErrorException());
            }
        };
    }
}
