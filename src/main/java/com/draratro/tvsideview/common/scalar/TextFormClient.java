/*
 * Wraps a RemoteApiClient for reading and writing the device's text form, for app list and status
 * queries, and for sending content links, with an optional ScalarCrypto session. The text calls
 * choose an API version from the subscribed methods, preferring 1.1. The secure variants need both
 * version 1.1 and a session that holds a token, and otherwise post code 40002. When a session is
 * ready, outgoing text goes through session.decrypt and is sent with the session token. Text read
 * back with that token goes through session.encrypt before it reaches the callback.
 */
package com.draratro.tvsideview.common.scalar;

import android.os.Handler;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;

import app.channel2.ChannelObserver;
import app.json.model.EncryptedPayload;
import app.json.model.KeyPayload;
import app.json.model.TextPayload;
import app.remote.api.RemoteApiClient;
import callback.ApplicationListCallback;
import callback.ApplicationStatusListCallback;
import listener.ClientListener;
import listener.ReturnTextListener;
import listener.TextFormListener;
import model.ContentLink;
import model.NameStatus;
import model.SecureContentLink;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextFormClient extends ServiceImplBase {
    public static final String TAG = "e";

    /**
     * Set by connect; null before it runs.
     */
    public RemoteApiClient client;
    /**
     * Set by setSession. While it is null, the 1.1 calls send no key and the secure calls are
     * refused.
     */
    public ScalarCrypto session;

    public TextFormClient(Handler uiHandler) {
        super(uiHandler);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Static accessor that returns the given client's session field, which may be null.
     */
    public static ScalarCrypto sessionOf(TextFormClient textFormClient) {
        return textFormClient.session;
    }

    @Override
    public OrbClient getClient() {
        return client;
    }

    public void connect(URI base, CookieAwareClient cookieClient) {
        client = new RemoteApiClient(base, cookieClient);
        initialize();
    }

    public void setSession(ScalarCrypto session) {
        this.session = session;
    }

    /**
     * Non-secure entry point. It still uses version 1.1 when that is subscribed, so if a session
     * is ready the text is decrypted before it is sent.
     */
    public void setTextForm(String text, final CompletionCallback callback) {
        if (isInitialized() && isOpened()) {
            setTextForm(text, callback, false);
            return;
        }

        postError(7, callback);
    }

    public void setSecureTextForm(String text, final CompletionCallback callback) {
        if (isInitialized() && isOpened()) {
            setTextForm(text, callback, true);
            return;
        }

        postError(7, callback);
    }

    /**
     * Version dispatch shared by both entry points. A secure request is refused with 40002 unless
     * the session has a token and setTextForm 1.1 is subscribed. Otherwise 1.1 is preferred, then
     * 1.0, and code 12 is posted if neither is subscribed. The chosen helper returns the start
     * status as an int, and any non-zero value is posted as an error. The later result comes from
     * the listener.
     */
    public final void setTextForm(String text, final CompletionCallback callback, boolean isSecured) {
        if (isSecured && (!isSessionReady() || !isSubscribed("setTextForm", "1.1"))) {
            postError(40002, callback);
            return;
        }

        if (isSubscribed("setTextForm", "1.1")) {
            final int statusCode = setTextFormV11(text, callback);
            if (statusCode != 0) {
                postError(statusCode, callback);
            }
        } else if (isSubscribed("setTextForm", "1.0")) {
            final int statusCode = setTextFormLegacy(text, callback);
            if (statusCode != 0) {
                postError(statusCode, callback);
            }
        } else {
            postError(12, callback);
        }
    }

    /**
     * Returns 40002 without sending anything when session decryption fails. With no ready session,
     * the text is sent as given and the key field is null.
     */
    public final int setTextFormV11(String text, final CompletionCallback callback) {
        final String token;
        if (isSessionReady()) {
            try {
                text = session.decrypt(text);
            } catch (ScalarSyncException e) {
                return 40002;
            }
            token = session.getToken();
        } else {
            token = null;
        }

        EncryptedPayload payload = new EncryptedPayload();
        payload.text = text;
        payload.encryptionKey = token;

        return client.setTextFormV11(payload, new ClientListener() {
            @Override
            public void onSuccess() {
                callback.onCompleted();
            }

            @Override
            public void handleStatus(int statusCode, String s) {
                callback.onError(statusCode);
            }
        }).toInt();
    }

    /**
     * Version 1.0 sends the text with no key; the text passed to returnCb is ignored, and only
     * completion is reported.
     */
    public final int setTextFormLegacy(String text, final CompletionCallback callback) {
        return client.setTextForm(text, new ReturnTextListener() {
            @Override
            public void handleStatus(int statusCode, String s) {
                callback.onError(statusCode);
            }

            @Override
            public void returnCb(String text) {
                callback.onCompleted();
            }
        }).toInt();
    }

    public void getTextForm(final TextFormCallback callback) {
        if (isInitialized() && isOpened()) {
            getTextForm(callback, false);
            return;
        }

        postError(7, callback);
    }

    public void getSecureTextForm(final TextFormCallback callback) {
        if (isInitialized() && isOpened()) {
            getTextForm(callback, true);
            return;
        }

        postError(7, callback);
    }

    /**
     * Applies the same gate and version order as setTextForm, here for getTextForm.
     */
    public final void getTextForm(final TextFormCallback callback, boolean isSecured) {
        if (isSecured && (!isSessionReady() || !isSubscribed("getTextForm", "1.1"))) {
            postError(40002, callback);
            return;
        }

        if (isSubscribed("getTextForm", "1.1")) {
            final int statusCode = getTextFormV11(callback);
            if (statusCode != 0) {
                postError(statusCode, callback);
            }
        } else if (isSubscribed("getTextForm", "1.0")) {
            final int statusCode = getTextFormLegacy(callback);
            if (statusCode != 0) {
                postError(statusCode, callback);
            }
        } else {
            postError(12, callback);
        }
    }

    public final int getTextFormV11(final TextFormCallback callback) {
        // The token is read once and captured here, so handling of the reply follows the session
        // state at request time. If the session is cleared before the reply arrives, the callback
        // gets 40002.
        final String token = isSessionReady() ? session.getToken() : null;

        KeyPayload keyPayload = new KeyPayload();
        keyPayload.encryptionKey = token;
        return client.getTextFormByRequest(keyPayload, new ChannelObserver() {
            @Override
            public void handleStatus(int statusCode, String s) {
                callback.onError(statusCode);
            }

            @Override
            public void register(TextPayload textPayload) {
                // A text requested with a key has to go through the session before it is handed out.
                if (token != null) {
                    if (session != null) {
                        try {
                            String encryptedText = session.encrypt(textPayload.text);
                            callback.onTextForm(encryptedText);
                        } catch (ScalarSyncException e) {
                            callback.onError(40002);
                        }
                    } else {
                        callback.onError(40002);
                    }
                } else {
                    callback.onTextForm(textPayload.text);
                }
            }
        }).toInt();
    }

    /**
     * Version 1.0 hands the received text to the callback unchanged.
     */
    public final int getTextFormLegacy(final TextFormCallback callback) {
        return client.getTextForm(new TextFormListener() {
            @Override
            public void handleStatus(int statusCode, String s) {
                callback.onError(statusCode);
            }

            @Override
            public void onTextFormLoaded(String text) {
                callback.onTextForm(text);
            }
        }).toInt();
    }

    /**
     * Both checks are needed: a session object without a token counts as not ready.
     */
    public final boolean isSessionReady() {
        return session != null && session.hasToken();
    }

    /**
     * Forwards the callback to getApplicationList, with the usual code 7 gate and postStatus on a
     * non-OK start.
     */
    public void queryEventStatus(ApplicationListCallback callback) {
        if (isInitialized() && isOpened()) {
            Status status = client.getApplicationList(callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Blocking form of queryTvConfig2Async. It throws code 7 when not connected, and otherwise
     * waits for the status list, which is copied into a resizable ArrayList.
     */
    public List<NameStatus> queryTvConfig2() throws ScalarSyncException {
        if (!isInitialized() || !isOpened()) {
            throw new ScalarSyncException(7);
        }

        final ValueSync<List<NameStatus>> sync = new ValueSync<>();
        Status status = client.getApplicationStatusList(
                new ApplicationStatusListCallback() {

                    @Override
                    public void handleStatus(int status, String errorMessage) {
                        sync.finish(status);
                    }

                    @Override
                    public void onDeviceRecordsLoaded(NameStatus[] records) {
                        List<NameStatus> tvConfigInfoList = new ArrayList<>(Arrays.asList(records));
                        sync.setValue(tvConfigInfoList);
                    }
                });

        if (status != Status.OK) {
            sync.finish(status);
        }
        sync.await();
        return sync.getValue();
    }

    public void queryTvConfig2Async(ApplicationStatusListCallback callback) {
        if (isInitialized() && isOpened()) {
            Status status = client.getApplicationStatusList(callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Sends uri and data unchanged as a ContentLink to setActiveApp.
     */
    public void sendContentLink(String uri, String data, ClientListener callback) {
        if (isInitialized() && isOpened()) {
            ContentLink link = new ContentLink();
            link.uri = uri;
            link.data = data;
            Status status = client.setActiveApp(link, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Requires a session with a token, and otherwise posts 40002. data is passed through
     * session.decrypt; if that fails, the exception's code is posted and nothing is sent. uri and
     * extra are sent as given, with the session token as encryptionKey.
     */
    public void sendSecureContentLink(String uri, String data, String extra, ClientListener callback) {
        if (isInitialized() && isOpened()) {
            ScalarCrypto currentSession = session;
            if (currentSession != null && currentSession.hasToken()) {
                SecureContentLink link = new SecureContentLink();
                link.uri = uri;
                try {
                    link.data = session.decrypt(data);
                } catch (ScalarSyncException e) {
                    postStatusCode(e.getErrorCode(), callback);
                    return;
                }
                link.extra = extra;
                link.encryptionKey = session.getToken();
                postSecureContentLink(link, callback);
                return;
            }

            postStatusCode(40002, callback);
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Checks the connection again before sending, so a direct call with a prepared link gets the
     * same code 7 gate.
     */
    public final void postSecureContentLink(SecureContentLink link, ClientListener callback) {
        if (isInitialized() && isOpened()) {
            Status status = client.setSecureContentLink(link, callback);
            if (status != Status.OK) {
                postStatus(status, callback);
            }
            return;
        }

        postStatusCode(7, callback);
    }

    /**
     * Result callback for text reads. onError receives local codes such as 7, 12 and 40002, as
     * well as the statusCode values passed to the client's handleStatus.
     */
    public interface TextFormCallback extends ServiceImplBase.ErrorListener {
        void onTextForm(String text);

        @Override
        void onError(int errorCode);
    }

    /**
     * Completion callback for text writes, with errors delivered the same way as for reads.
     */
    public interface CompletionCallback extends ServiceImplBase.ErrorListener {
        void onCompleted();

        @Override
        void onError(int errorCode);
    }
}
