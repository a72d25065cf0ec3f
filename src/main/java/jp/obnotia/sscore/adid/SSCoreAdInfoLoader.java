/*
 * Loads the device's advertising info from Google Play services on a background thread, caches it
 * in adInfo, and answers ID and opt-out queries from that cache. A load through getAdInfo must
 * succeed before adId or isAdOptOut can report anything real: until then adId is empty and
 * isAdOptOut is true. getAdInfo posts every listener callback to the main looper, with null
 * meaning success and an exception describing a failure. A shared instance comes from getInstance,
 * and an optional logger receives debug and error messages.
 */
package jp.obnotia.sscore.adid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;

/**
 * 広告IDの情報を取得するクラスです。
 */
final public class SSCoreAdInfoLoader implements SSCoreAdIdProvidable {

    public static void logClassNotFound(@NonNull final SSCoreLogger l) {
        l.error("AdvertisingIdClient class not found.");
    }

    /**
     * Unlike getAdInfo, this calls the listener directly on the current thread rather than posting
     * it, and it skips a null listener.
     */
    public static void notifyClassNotFound(@Nullable final SSCoreGetAdInfoListener l) {
        if (l != null) {
            l.onDone(new SSCoreAdIdClientNotFoundException());
        }
    }

    @NonNull
    public final Context appContext;

    /**
     * Stays empty until a background load succeeds, then holds the AdvertisingIdClient.Info that
     * adId and isAdOptOut cast and read.
     */
    @NonNull
    public Optional adInfo = Optional.empty();

    /**
     * Built on the main looper, so callbacks reach the UI thread no matter which thread called
     * getAdInfo.
     */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public Optional logger = Optional.empty();

    @Nullable
    public static SSCoreAdInfoLoader instance;

    /**
     * Lazily creates one shared loader; later calls return that first instance and ignore the
     * context they pass.
     */
    @NonNull
    public static SSCoreAdInfoLoader getInstance(@NonNull Context appContext) {
        if (instance == null) {
            instance = new SSCoreAdInfoLoader(appContext);
        }
        return instance;
    }

    public SSCoreAdInfoLoader(@NonNull final Context ctx) {
        // Keeps only the application context, so the loader does not hold on to the Activity or
        // other context that created it.
        this.appContext = ctx.getApplicationContext();
    }

    // MARK: SSCoreAdIdProvidable -

    @NonNull
    @Override
    public Optional adId() {
        try {
            // unwrap throws NotPresentException before any load, and the SSCoreAdId constructor
            // may reject the ID string; either way control falls through to an empty result.
            final String str = ((AdvertisingIdClient.Info) this.adInfo.unwrap()).getId();
            SSCoreAdId adId = new SSCoreAdId(str);
            return Optional.of(adId);
        } catch (SSCoreAdId.CanNotInstantiateException | Optional.NotPresentException ignored) {
        }
        return Optional.empty();
    }

    @Override
    public void getAdInfo(@Nullable final SSCoreGetAdInfoListener listener) {
        // Once info is cached no new lookup runs, but the success callback is still posted rather
        // than called inline, so it arrives asynchronously as on the loading path.
        if (this.adInfo.isPresent()) {
            this.mainHandler.post(() -> {
                if (listener != null) {
                    listener.onDone(null);
                }
            });
            return;
        }

        // The Play services calls block, so they run on a new thread each time this is called with
        // nothing cached; two calls made before the first finishes start two threads.
        new Thread() {

            @Override
            public void run() {
                try {
                    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SSCoreAdInfoLoader.this.appContext);
                    // Only a SUCCESS status leads to the ID request; any other status code is
                    // logged and sent to the listener as a failure whose message includes that
                    // code.
                    if (status == ConnectionResult.SUCCESS) {
                        SSCoreAdInfoLoader.this.adInfo = Optional.of(AdvertisingIdClient.getAdvertisingIdInfo(SSCoreAdInfoLoader.this.appContext));
                        SSCoreAdInfoLoader.this.logger.ifPresent(l -> ((SSCoreLogger) l).debug("Success to get an ad info."));
                        SSCoreAdInfoLoader.this.mainHandler.post(() -> {
                            if (listener != null) {
                                listener.onDone(null);
                            }
                        });
                        return;
                    }

                    final String msg = "Google Play services is not available. status=" + status;
                    SSCoreAdInfoLoader.this.logger.ifPresent(l -> ((SSCoreLogger) l).error(msg));
                    SSCoreAdInfoLoader.this.mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onDone(new SSCoreFailedToGetAdInfoException(msg));
                        }
                    });
                } catch (Throwable e) {
                    // Catches every Throwable, including errors thrown by getAdvertisingIdInfo, so
                    // the listener still hears of the failure through the exception's text.
                    SSCoreAdInfoLoader.this.logger.ifPresent(l -> ((SSCoreLogger) l).error("Failed to get an ad info.", e));
                    SSCoreAdInfoLoader.this.mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onDone(new SSCoreFailedToGetAdInfoException(e.toString()));
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public boolean isAdOptOut() {
        try {
            return ((AdvertisingIdClient.Info) this.adInfo.unwrap()).isLimitAdTrackingEnabled();
        } catch (Optional.NotPresentException e) {
            // With nothing cached, the device counts as opted out, which in turn makes
            // SSCoreAdIdProvider return no ID.
            return true;
        }
    }

    // MARK: 呼び出し側でログを設定する(For Android) -

    /**
     * ロガーを設定します。
     *
     * @param logger 設定したいSSCoreLogger
     */
    public void setLogger(@Nullable final SSCoreLogger logger) {
        // Replaces any earlier logger. A load already running reads the field when it logs, so it
        // uses whichever logger is set at that moment.
        this.logger = Optional.of(logger);
    }
}
