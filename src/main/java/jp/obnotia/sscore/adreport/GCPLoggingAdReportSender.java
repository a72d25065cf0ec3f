/*
 * Sends one ad report as a JSON POST. sendAdReport chains two asynchronous steps through a
 * Sequencer: collectDevice creates a RequestParameter holding the device data, collectAppInfo
 * receives it as the previous value and adds the app info, and the final result goes to
 * sendRequest. sendRequest flattens device, app and additional-parameter values into a JSON body
 * whose data array holds one entry, builds a request for the api address and hands it to the HTTP
 * client. Build failures go through reportError and HTTP results through a main-looper post, so
 * every outcome reaches the optional completion on the main thread; with no completion the report
 * is fire-and-forget.
 */
package jp.obnotia.sscore.adreport;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.obnotia.sscore.device.SSCoreAppInfo;
import jp.obnotia.sscore.device.SSCoreAppInfoProvidable;
import jp.obnotia.sscore.device.SSCoreDevice;
import jp.obnotia.sscore.device.SSCoreDeviceProvidable;
import jp.obnotia.sscore.http.SSCoreHttpClient;
import jp.obnotia.sscore.http.SSCoreHttpException;
import jp.obnotia.sscore.http.SSCoreHttpRequest;
import jp.obnotia.sscore.http.SSCoreHttpRequestJsonParameters;
import jp.obnotia.sscore.http.SSCoreHttpResponse;
import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.sequence.Sequencer;
import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GCPLoggingAdReportSender implements SSCoreAdReportSendable {
    public final SSCoreDeviceProvidable deviceProvider;
    public final SSCoreAppInfoProvidable appInfoProvider;
    public final SSCoreHttpClient httpClient;

    public GCPLoggingAdReportSender(@NonNull SSCoreHttpClient httpClient, @NonNull SSCoreDeviceProvidable deviceProvider, @NonNull SSCoreAppInfoProvidable appInfoProvider) {
        this.httpClient = httpClient;
        this.deviceProvider = deviceProvider;
        this.appInfoProvider = appInfoProvider;
    }

    @Override
    public void sendAdReport(@NonNull String api, @NonNull final SSCoreAdReportContent content, @NonNull final Optional optionalAdditionalParameterKey, @NonNull final Optional completable) {
        // Each step lambda gets its own step completion; the second step also gets the value the
        // first step completed with.
        new Sequencer(stepCompletable -> GCPLoggingAdReportSender.this.collectDevice(stepCompletable))
                .then((prevRequestParameter, stepCompletable) -> GCPLoggingAdReportSender.this.collectAppInfo(prevRequestParameter, stepCompletable))
                .run(result -> GCPLoggingAdReportSender.this.sendRequest(completable, optionalAdditionalParameterKey, content, api, result));

    }


    /**
     * Mutable carrier filled by the two collection steps; both fields start empty, so unavailable
     * device or app info only leaves its JSON keys out.
     */
    public static class RequestParameter {
        public Optional device;
        public Optional appInfo;
        public RequestParameter() {
            this.device = Optional.empty();
            this.appInfo = Optional.empty();
        }
    }

    private void collectDevice(final jp.obnotia.sscore.sequence.Completable completable) {
        this.deviceProvider.provideDevice(result -> {
            RequestParameter requestParameter = new RequestParameter();
            // The provider's data Optional is stored as is and the step always completes with
            // success, so a missing device only drops the device keys later.
            requestParameter.device = result.data;
            completable.onComplete(Result.success(requestParameter));
        });

    }

    private void collectAppInfo(@NonNull final Optional prevRequestParameter, final jp.obnotia.sscore.sequence.Completable completable) {
        this.appInfoProvider.provideAppInfo(result -> {
            RequestParameter requestParameter;
            try {
                // Reuses the device step's parameter; if none arrived, a fresh one is started so
                // the app info is still sent.
                requestParameter = (RequestParameter) prevRequestParameter.unwrap();
            } catch (Optional.NotPresentException e) {
                requestParameter = new RequestParameter();
            }
            requestParameter.appInfo = result.data;
            completable.onComplete(Result.success(requestParameter));
        });
    }

    /**
     * Posts to the main looper so build errors reach the caller on the same thread as HTTP
     * results; every such error is wrapped as an invalid request parameter HTTP error.
     */
    public static void reportError(final Exception error, final Optional completable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                SSCoreHttpException httpError = SSCoreHttpException.invalidRequestParameter(error);
                completable.ifPresent(value -> ((SSCoreAdReportSendable.Completable) value).onComplete(Optional.of(httpError)));
            }
        });
    }

    private void sendRequest(final Optional completable, Optional optionalAdditionalParameterKey, SSCoreAdReportContent content, String api, Result RequestParameterResult) {
        JSONObject requestPrams = new JSONObject();
        RequestParameter parameter;
        try {
            // Without the RequestParameter nothing is sent and the error goes to the completion.
            parameter = (RequestParameter) RequestParameterResult.data.unwrap();
        } catch (Optional.NotPresentException e) {
            SSCoreLogger.DEFAULT.error("Failed to get request parameters.", e);
            reportError(e, completable);
            return;
        }

        // Device keys are written only when the device step produced data.
        if (parameter.device.isPresent()) {
            try {
                SSCoreDevice device = (SSCoreDevice) parameter.device.unwrap();
                requestPrams.put("device", device.modelName);
                requestPrams.put("os", device.os);
                requestPrams.put("osv", device.osVersion);
                requestPrams.put("network", device.networkType);
                // Orientation is optional; when absent, do is sent as an empty string rather than
                // omitted.
                requestPrams.put("do", device.orientation.isPresent()
                        ? ((SSCoreDevice.Orientation) device.orientation.unwrap()).value
                        : "");
            } catch (JSONException | Optional.NotPresentException e) {
                SSCoreLogger.DEFAULT.error("Failed to create a JSON object", e);
                reportError(e, completable);
                return;
            }
        }

        // App keys are written only when the app-info step produced data.
        if (parameter.appInfo.isPresent()) {
            try {
                SSCoreAppInfo appInfo = (SSCoreAppInfo) parameter.appInfo.unwrap();
                requestPrams.put("package", appInfo.appId);
                requestPrams.put("appv", appInfo.appVersion);
            } catch (JSONException | Optional.NotPresentException e) {
                SSCoreLogger.DEFAULT.error("Failed to create a JSON object.", e);
                reportError(e, completable);
                return;
            }
        }

        try {
            requestPrams.put("logtype", "ad_report");
            // Each additional parameter is looked up in the caller's map by its key and cast to
            // String; when no map was given the field is sent as an empty string. config carries
            // the version SSCoreAdReport puts under CONFIG_VERSION.
            requestPrams.put("config",
                    optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.CONFIG_VERSION)).orElse(""));

            JSONObject jsonObject = new JSONObject();
            // The code is sent as a decimal string: content code 3 becomes "3".
            jsonObject.put("code", String.valueOf(content.code));
            Date datetime = new Date();
            // A new SimpleDateFormat is built per call; with the UTC time zone the pattern yields
            // a timestamp with milliseconds and a literal Z suffix.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            jsonObject.put("datetime_utc", dateFormat.format(datetime));

            // These keys map one to one onto the SSCoreAdditionalParameterKey constants, e.g.
            // PLACEMENT_ID fills adid.
            jsonObject.put("adid", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.PLACEMENT_ID)).orElse(""));
            jsonObject.put("adomain", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.ADOMAIN)).orElse(""));
            jsonObject.put("movie", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.MOVIE_URL)).orElse(""));
            jsonObject.put("adnw_name", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.ADNETWORK_NAME)).orElse(""));
            jsonObject.put("sdk_v", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.SDK_VERSION)).orElse(""));
            jsonObject.put("vast", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.VAST)).orElse(""));
            jsonObject.put("crid", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.CRID)).orElse(""));
            jsonObject.put("adnwid", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.ADNETWORK_ID)).orElse(""));
            jsonObject.put("dspid", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.DSP_ID)).orElse(""));
            jsonObject.put("seat", optionalAdditionalParameterKey.map(value -> (String) ((Map) value).get(SSCoreAdditionalParameterKey.SEAT)).orElse(""));
            // data is always a one-element array holding this report's entry.
            requestPrams.put("data", new JSONArray().put(jsonObject));
        } catch (JSONException exception) {
            SSCoreLogger.DEFAULT.error("Failed to create a JSON object.", exception);
            reportError(exception, completable);
            return;
        }

        SSCoreHttpRequest.Headers headers = new SSCoreHttpRequest.Headers()
                .addedOrReplaced("Content-Type", "application/json")
                .addedOrReplaced("X-Vamp-Token", "YOUR_VAMP_TOKEN");
        // The whole JSON object becomes the request body.
        SSCoreHttpRequestJsonParameters parameters = new SSCoreHttpRequestJsonParameters.Builder(requestPrams).build();
        SSCoreHttpRequest request = null;
        try {
            // The api string becomes the request URL; a malformed address or rejected parameters
            // stop the send and are reported through reportError.
            request = new SSCoreHttpRequest.Builder(api)
                    .withMethod(SSCoreHttpRequest.Method.POST)
                    .withHeaders(headers)
                    .withParameters(parameters)
                    .build();
        } catch (MalformedURLException | SSCoreHttpRequest.InvalidRequestParameterException exception) {
            SSCoreLogger.DEFAULT.error("Failed to create a request.", exception);
            reportError(exception, completable);
            return;
        }

        SSCoreLogger.DEFAULT.debug("Sending the ad report... :  " + request.url);
        // The full body is logged only through the DEVELOPMENT logger, while DEFAULT logs just the
        // URL.
        SSCoreLogger.DEVELOPMENT.debug("Sending the ad report: " + requestPrams);

        this.httpClient.request(request, result -> {
            // Only successful results are logged with their body; failures go straight to the
            // completion post.
            if (result.isSuccess()) {
                SSCoreLogger.DEFAULT.debug("The ad report has been sent.");

                String responseString = "";
                try {
                    // A body that cannot be read leaves responseString empty; the send still
                    // counts as successful.
                    responseString = (String) ((SSCoreHttpResponse) result.data.unwrap()).readString().unwrap();
                } catch (Optional.NotPresentException e) {
                }

                SSCoreLogger.DEFAULT.debug("The ad report received " + responseString + ".");
            }

            // The completion is posted to the main looper for both success and failure.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    SSCoreAdReportSendable.Completable sendingCompletable;

                    try {
                        sendingCompletable = (SSCoreAdReportSendable.Completable) completable.unwrap();
                    } catch (Optional.NotPresentException e) {
                        // No completion was given, so the result is dropped.
                        return;
                    }

                    // The HTTP error of the result, if any, is what the completion receives as its
                    // error Optional.
                    sendingCompletable.onComplete(Optional.of((SSCoreHttpException) result.error.maybe()));
                }
            });
        });
    }

}
