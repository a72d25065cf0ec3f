/*
 * Entry point that builds an ad report instance from a loaded config, shows the report selection
 * view and sends the chosen report. create loads the config asynchronously, using a default loader
 * and sender when none are passed, and posts either the instance or a configNotFound failure to
 * the main looper. When a user picks an item in the view, the listener's additional parameters are
 * merged with the config version and an SDK version string, the report is sent through the
 * sendable, and the view is closed. Send results and view open and close events reach the optional
 * listener on the main looper, and the closed event clears adReportView.
 */
package jp.obnotia.sscore.adreport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.obnotia.sscore.adreport.view.SSCoreAdReportView;
import jp.obnotia.sscore.cloudconfig.SSCoreCloudConfigLoader;
import jp.obnotia.sscore.device.SSCoreAppInfoProvider;
import jp.obnotia.sscore.device.SSCoreDeviceProvider;
import jp.obnotia.sscore.http.SSCoreHttp;
import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

public class SSCoreAdReport {
    /**
     * Sender used by sendAdReport; chosen once in create.
     */
    public final SSCoreAdReportSendable sendable;
    public final AdReportConfig config;
    /**
     * Set while a report view is shown. Cleared when the view-closed event is handled.
     */
    public Optional adReportView = Optional.empty();
    /**
     * Optional SSCoreAdReportListener, set through setListener and read whenever an event or send
     * result arrives.
     */
    public Optional listener = Optional.empty();

    public interface Completable {
        void onComplete(@NonNull Result result);
    }

    @NonNull
    public Optional adReportView() {
        return adReportView;
    }

    public void setListener(@NonNull SSCoreAdReportListener listener) {
        this.listener = Optional.of(listener);
    }

    /**
     * Passing Optional.empty() for the loader or the sender selects the default one.
     */
    public static void configureInstance(@NonNull Context context, @NonNull Optional configLoader, @NonNull Optional sendable, @NonNull Completable completable) {
        create(context, configLoader, sendable, Optional.empty(), completable);
    }

    /**
     * Uses the default cloud config loader and GCP logging sender.
     */
    public static void configureProductionInstance(@NonNull Context context, @NonNull Completable completable) {
        configureInstance(context, Optional.empty(), Optional.empty(), completable);
    }

    public static void create(final Context context, Optional optionalConfigLoader, Optional optionalSendable, @NonNull Optional placementId, @NonNull final Completable completion) {
        // The defaults are built eagerly as orElse arguments, even when the caller supplies its
        // own loader or sender.
        final SSCoreAdReportConfigLoadable configLoader = (SSCoreAdReportConfigLoadable) optionalConfigLoader.orElse(new AdReportConfigLoader(SSCoreCloudConfigLoader.newLoader(context)));
        final SSCoreAdReportSendable sendable = (SSCoreAdReportSendable) optionalSendable.orElse(new GCPLoggingAdReportSender(SSCoreHttp.newClient(), new SSCoreDeviceProvider(context), new SSCoreAppInfoProvider(context)));
        configLoader.loadAdReportConfig(
                placementId,
                new SSCoreAdReportConfigLoadable.Completable() {
                    @Override
                    public void onComplete(@NonNull Optional optionalConfig) {
                        Handler handler;
                        Runnable runnable;
                        // A missing config becomes a failure result, so the completion never
                        // receives an instance without a config.
                        if (optionalConfig.isEmpty()) {
                            handler = new Handler(Looper.getMainLooper());
                            runnable = new Runnable() {
                                public void run() {
                                    completion.onComplete(Result.failure(SSCoreAdReportConfigException.configNotFound()));
                                }
                            };
                        } else {
                            // forced() is reached only when the config is present.
                            final SSCoreAdReport adReport = new SSCoreAdReport((AdReportConfig) optionalConfig.forced(), sendable);
                            handler = new Handler(Looper.getMainLooper());
                            runnable = new Runnable() {
                                public void run() {
                                    completion.onComplete(Result.success(adReport));
                                }
                            };
                        }
                        // Either result is delivered on the main looper, whatever thread the
                        // loader called back on.
                        handler.post(runnable);
                    }
                }
        );
    }

    public SSCoreAdReport(AdReportConfig config, SSCoreAdReportSendable sendable) {
        this.config = config;
        this.sendable = sendable;
    }

    /**
     * Each call adds a new view to rootView and replaces adReportView; density is passed through
     * to the view.
     */
    public void showAdReportView(@NonNull Context context, @NonNull ViewGroup rootView, float density) {
        SSCoreAdReportView reportView = new SSCoreAdReportView(context,
                config.contents,
                new SSCoreAdReportView.Listener() {
            @Override
            public void onSelectedAdReportContent(@NonNull SSCoreAdReportContent content) {
                Map additionalParameters;

                SSCoreLogger.DEFAULT.debug("A user has selected the AdReport content: " + content.code);

                // Without a listener or its parameters, an empty map is used. A copy of the map
                // returned by the listener is modified.
                try {
                    additionalParameters = new HashMap((Map) ((SSCoreAdReportListener) listener.unwrap()).getAdditionalParametersForAdReport().unwrap());
                } catch (Optional.NotPresentException e) {
                    additionalParameters = new HashMap();
                }
                // CONFIG_VERSION always comes from the loaded config, overriding any value the
                // listener supplied.
                additionalParameters.put(SSCoreAdditionalParameterKey.CONFIG_VERSION, config.configVersion);

                SSCoreAdditionalParameterKey key = SSCoreAdditionalParameterKey.SDK_VERSION;
                // When the listener supplied an SDK version the core version is appended to it, so
                // "2.1" becomes "2.1_core0.2.5"; otherwise the core version alone is sent.
                String version = "core0.2.5";
                if (additionalParameters.containsKey(key)) {
                    version = (String) additionalParameters.get(key) + "_" + version;
                }
                additionalParameters.put(key, version);

                sendAdReport(content, additionalParameters);
                // The view is closed right after the send starts, without waiting for its result.
                adReportView.ifPresent(value -> ((SSCoreAdReportView) value).closeAdReportView());
            }

            @Override
            public void onOpenedAdReportView() {
                // View callbacks are re-posted to the main looper before the listener is told.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        notifyViewOpened();
                    }
                });
            }

            @Override
            public void onClosedAdReportView() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        notifyViewClosed();
                    }
                });
            }
        }, density);

        rootView.addView(reportView);
        // Stored after the view is attached so a selection can close it.
        adReportView = Optional.of(reportView);
    }

    /**
     * Sends to the config's api address and always passes a completion, so the listener can learn
     * the outcome.
     */
    public final void sendAdReport(SSCoreAdReportContent content, Map additionalParameters) {
        SSCoreAdReportSendable.Completable sendingCompletable = new SSCoreAdReportSendable.Completable() {
            @Override
            public void onComplete(@NonNull Optional optional) {
                handleSendResult(optional);
            }
        };
        this.sendable.sendAdReport(this.config.api, content, Optional.of(additionalParameters), Optional.of(sendingCompletable));
    }

    /**
     * Posts once more to the main looper before the listener is told.
     */
    private void handleSendResult(final Optional httpException) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                notifySentAdReport(httpException);
            }
        });
    }

    private void notifySentAdReport(Optional optionalHttpException) {
        SSCoreAdReportListener listener;

        try {
            // Without a listener the send result is dropped.
            listener = (SSCoreAdReportListener) this.listener.unwrap();
        } catch (Optional.NotPresentException e) {
            return;
        }

        // An empty Optional means the send succeeded; otherwise the HTTP error is wrapped as an ad
        // report sending error.
        if (optionalHttpException.isEmpty()) {
            listener.onSentAdReport(Optional.empty());
            return;
        }

        listener.onSentAdReport(Optional.of(SSCoreAdReportException.sendingError((Exception) optionalHttpException.maybe())));
    }

    private void notifyViewOpened() {
        SSCoreLogger.DEFAULT.debug("AdReport view has been opened.");

        this.listener.ifPresent(value -> ((SSCoreAdReportListener) value).onOpenedAdReportView());
    }

    private void notifyViewClosed() {
        SSCoreLogger.DEFAULT.debug("AdReport view has been closed.");

        this.listener.ifPresent(value -> dispatchViewClosed((SSCoreAdReportListener) value));
        // adReportView is cleared whether or not a listener is set.
        this.adReportView = Optional.empty();
    }

    /**
     * Notifies the listener that the view closed, then clears adReportView.
     */
    private void dispatchViewClosed(SSCoreAdReportListener listener) {
        listener.onClosedAdReportView(this);
        this.adReportView = Optional.empty();
    }

}
