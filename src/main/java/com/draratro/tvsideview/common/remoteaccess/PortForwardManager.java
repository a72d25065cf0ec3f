/*
 * Manages port forwards to nasne devices through one PortForwardClient owned by a singleton.
 * createMapping builds a PortMapping from a DeviceRecord. addPortForward starts the client when
 * the set of active mappings is empty and then opens the forward. removePortForward closes a
 * forward and stops the client once that set becomes empty. Both calls fail at once with
 * NOT_INITIALIZED unless RAManager can be started, and both are subscribed on one single-thread
 * executor. RPC failures are turned into RAErrorException, and terminate removes every mapping
 * still in the set.
 */
package com.draratro.tvsideview.common.remoteaccess;

import androidx.annotation.NonNull;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.devices.DeviceRecordUtils;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * PortMappingのポートフォワードを管理するクラスです
 * <p>同期処理方式: COLD<br>
 * <p>この初期化を行うには{@link RAManager} の初期化が必要です。
 *
 * @see RAManager
 * @see PortMapping
 */
public class PortForwardManager implements Terminable {
    private static final String TAG = "PortForwardManager";

    public enum DeviceType {
        /**
         * The device is reached through this loopback address and fixed port, which createMapping
         * passes into each PortMapping it builds.
         */
        NASNE("127.0.0.1", 64210);

        public final String ipAddress;
        public final int port;

        DeviceType(String ipAddress, int port) {
            this.ipAddress = ipAddress;
            this.port = port;
        }

        public static DeviceType[] getAll() {
            return new DeviceType[]{
                    NASNE
            };
        }
    }

    private static final PortForwardManager INSTANCE = new PortForwardManager();

    /**
     * Single-thread executor on which the add, remove and terminate chains are subscribed.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private PortForwardClient service = new PortForwardClient();
    /**
     * Mappings that were added and not yet removed; when its size reaches or leaves zero, the
     * shared client is started or stopped.
     */
    private Set<PortMapping> mappings = new HashSet<>();

    public static PortForwardManager getInstance() {
        return INSTANCE;
    }

    /**
     * DeviceRecordからPortMappingを生成します
     *
     * @param record 新規に生成するDeviceRecord
     */
    public PortMapping createMapping(@NonNull DeviceRecord record) {
        // Only nasne records are accepted; any other record raises IllegalArgumentException
        // instead of returning a mapping.
        if (!DeviceRecordUtils.isNasne(record)) {
            throw new IllegalArgumentException("This deviceRecord is not supported port forward.");
        }

        DeviceType device = DeviceType.NASNE;
        return new PortMapping(record.getTelepathyDeviceId(), record.getUuid(), device.ipAddress, device.port, service);
    }

    /**
     * ポートフォワードを起動します。
     * <p>
     * ポートフォワード用デーモンが未だ起動されていない場合先に起動します。
     */
    public Observable<Integer> addPortForward(@NonNull final PortMapping mapping) {
        // This check runs when the method is called, before subscription, so a failure returns an
        // error Observable and nothing is queued on the executor.
        if (!RAManager.getInstance().ensureStarted()) {
            return Observable.error(new RAErrorException(RAError.NOT_INITIALIZED));
        }

        return Observable.just(mappings)
                .flatMap(new Func1<Set<PortMapping>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Set<PortMapping> portMappings) {
                        // For the first mapping, it joins the set before the client starts and is
                        // removed again if the start fails, so the next call retries the start.
                        // Later mappings skip the start and only join the set.
                        if (mappings.size() == 0) {
                            mappings.add(mapping);
                            return startServiceObservable()
                                    .doOnError(new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            mappings.remove(mapping);
                                        }
                                    });
                        } else {
                            mappings.add(mapping);
                            return Observable.just(null);
                        }
                    }
                })
                .onErrorResumeNext(createErrorHandler())
                .flatMap(new Func1<Void, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Void aVoid) {
                        return mapping.openPortForward();
                    }
                })
                .subscribeOn(Schedulers.from(executor));
    }

    private Observable<Void> startServiceObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    // The client gets this manager as its argument. Both checked RPC exceptions
                    // are delivered through onError instead of being thrown.
                    service.start(PortForwardManager.this);
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } catch (RpcExecutionException e) {
                    subscriber.onError(e);
                } catch (RpcCallException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * ポートフォワードを終了します。
     * <p>
     * {@link PortForwardManager#addPortForward(PortMapping) addPortForward } を行ったすべてのPortMappingがこのメソッドで終了した場合にポートフォワード用デーモンを終了します
     */
    public Observable<Void> removePortForward(@NonNull final PortMapping mapping) {
        if (!RAManager.getInstance().ensureStarted()) {
            return Observable.error(new RAErrorException(RAError.NOT_INITIALIZED));
        }

        // The set changes only after closePortForward emits, so if the close fails the mapping
        // stays in the set and the client keeps running.
        return mapping.closePortForward()
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        mappings.remove(mapping);
                        // The item passes only when the set is empty after removal. With two
                        // mappings, the first removal leaves size 1 and completes with no item;
                        // the second leaves 0 and stops the client.
                        return mappings.size() == 0;
                    }
                })
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Void aVoid) {
                        return stopServiceObservable();
                    }
                })
                .onErrorResumeNext(createErrorHandler())
                .subscribeOn(Schedulers.from(executor));
    }

    private Observable<Void> stopServiceObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    service.stop();
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                } catch (RpcExecutionException e) {
                    subscriber.onError(e);
                } catch (RpcCallException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * RpcとRpcServiceのエラーを操作し,ユーザが使うRAErrorExceptionに変換します
     */
    private Func1<Throwable, Observable<? extends Void>> createErrorHandler() {
        return new Func1<Throwable, Observable<? extends Void>>() {
            @Override
            public Observable<? extends Void> call(Throwable throwable) {
                // An RpcException's code is mapped through RpcServiceBase.errorFromCode; any other
                // throwable becomes RAErrorException with UNDEFINED.
                if (throwable instanceof RpcException) {
                    RpcException rpcException = (RpcException) throwable;
                    return Observable.error(new RAErrorException(RpcServiceBase.errorFromCode(rpcException.getErrorCode())));
                }
                return Observable.error(new RAErrorException());
            }
        };
    }

    @Override
    public void terminate() {
        Observable.just(mappings)
                .flatMap(new Func1<Set<PortMapping>, Observable<PortMapping>>() {
                    @Override
                    public Observable<PortMapping> call(Set<PortMapping> portMappings) {
                        // Iterates over a copy, so removals made by removePortForward do not
                        // change the collection being walked. With an empty set nothing is emitted
                        // and the client is left as it is.
                        return Observable.from(new HashSet<PortMapping>(portMappings));
                    }
                })
                .subscribeOn(Schedulers.from(executor))
                .flatMap(new Func1<PortMapping, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(PortMapping portMapping) {
                        // Each removal goes through removePortForward, so the client is stopped
                        // when the last mapping leaves the set.
                        return removePortForward(portMapping);
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 終了処理中のエラーは無視します
                    }
                });
    }
}
