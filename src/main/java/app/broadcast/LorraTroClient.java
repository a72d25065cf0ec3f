/*
 * Wraps four remote calls of the service, each built the same way: a null callback is rejected by
 * throwing, the model argument (if any) is packed into a JSONArray through its converter, and the
 * request is sent by name with version "1.0". Inside a ResultHandler bound to the callback, the
 * reply is checked for length and its element decoded back into a model through the matching
 * converter. A null or wrong-length reply goes to handleStatus as ILLEGAL_RESPONSE and is not
 * decoded. Each method returns the Status that sendRequest gives; the decoded answer arrives only
 * through the callback.
 */
package app.broadcast;

import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.webapi.Status;

import java.net.URI;

import org.json.JSONArray;

import app.callbacks.EventListener;
import app.callbacks.ResponseListener;
import app.callbacks.SessionCallback;
import app.model2.BroadcastInfo;
import app.model2.ConnectionInfo;
import app.model2.EventPopup;
import app.model2.MessageInfo;
import app.model2.TimeoutConfig;
import app.model2.UuidHolder;
import json.JsonUtils;
import listener.ClientListener;

/**
 * Orb client of the lorraTro service (version 1.0) on the app's model classes: server info,
 * connection mode, event notification (long polling) and messages.
 */
public class LorraTroClient extends OrbClient {

    public LorraTroClient(URI uri) {
        super(uri);
    }

    public LorraTroClient(URI uri, CookieAwareClient client) {
        super(uri, client);
    }

    /**
     * Sends an empty argument array; a one-element reply becomes a BroadcastInfo handed to
     * onSession.
     */
    public Status getLorraTroServerInfo(final SessionCallback callback) {
        if (callback == null) {
            // The check comes before sendRequest, so a null callback throws and no request is
            // sent.
            throw new IllegalArgumentException("required parameter is not set.");
        }
        // The last argument of sendRequest is the slot that requestToNotifyEventWithTimeout fills
        // with its timeout; this method, setConnectionMode and sendMessage pass Integer.MIN_VALUE
        // there.
        return sendRequest("getLorraTroServerInfo", new JSONArray(), "1.0", new ResultHandler(callback) {
            @Override
            public void onResult(JSONArray result) {
                // Exactly one element is required, e.g. an empty reply or one with two elements
                // reports ILLEGAL_RESPONSE and onSession is never called.
                if (result == null || result.length() != 1) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                callback.onSession(BroadcastInfo.BroadcastInfoConverter.INSTANCE.fromJson(JsonUtils.elementAt(result, 0)));
            }
        }, Integer.MIN_VALUE);
    }

    /**
     * The converted info is the single argument; the one-element reply is decoded as a
     * TimeoutConfig for onResponse.
     */
    public Status setConnectionMode(ConnectionInfo info, final ResponseListener callback) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray args = new JSONArray();
        JsonUtils.addJson(args, ConnectionInfo.ConnectionInfoConverter.INSTANCE.toJson(info));
        return sendRequest("setConnectionMode", args, "1.0", new ResultHandler(callback) {
            @Override
            public void onResult(JSONArray result) {
                if (result == null || result.length() != 1) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                callback.onResponse(TimeoutConfig.TimeoutConfigConverter.INSTANCE.fromJson(JsonUtils.elementAt(result, 0)));
            }
        }, Integer.MIN_VALUE);
    }

    /**
     * Goes out under the name requestToNotifyEvent, and is the only call here whose timeout comes
     * from the caller.
     */
    public Status requestToNotifyEventWithTimeout(UuidHolder holder, final EventListener callback, int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray args = new JSONArray();
        JsonUtils.addJson(args, UuidHolder.UuidHolderConverter.INSTANCE.toJson(holder));
        return sendRequest("requestToNotifyEvent", args, "1.0", new ResultHandler(callback) {
            @Override
            public void onResult(JSONArray result) {
                if (result == null || result.length() != 1) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                // One request yields at most one onEvent with a single EventPopup; each further
                // event needs another call.
                callback.onEvent(EventPopup.EventPopupConverter.INSTANCE.fromJson(JsonUtils.elementAt(result, 0)));
            }
        }, timeout);
    }

    /**
     * Unlike the other three, success carries no decoded model, so the listener only gets
     * onSuccess.
     */
    public Status sendMessage(MessageInfo info, final ClientListener callback) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray args = new JSONArray();
        JsonUtils.addJson(args, MessageInfo.MessageInfoConverter.INSTANCE.toJson(info));
        return sendRequest("sendMessage", args, "1.0", new ResultHandler(callback) {
            @Override
            public void onResult(JSONArray result) {
                // An empty result array is the only success.
                if (result == null || result.length() != 0) {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                callback.onSuccess();
            }
        }, Integer.MIN_VALUE);
    }
}
