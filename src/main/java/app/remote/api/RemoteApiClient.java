/*
 * Wraps remote procedure calls made through the inherited sendRequest. Each public method packs
 * its arguments into a JSON array, names a method and a protocol version such as 1.0 or 1.1, and
 * installs a result handler that checks the reply array's length and turns it into a typed
 * callback. Every call without a timeout argument forwards to its WithTimeout twin with
 * Integer.MIN_VALUE as the timeout. Getter handlers expect exactly one result element and setter
 * handlers expect none. Any other length, or a null reply, is reported to the listener as an
 * ILLEGAL_RESPONSE status with the message "Invalid length or null".
 */
package app.remote.api;

import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.webapi.Status;

import callback.ApplicationListCallback;
import callback.ApplicationStatusListCallback;
import app.channel2.ChannelObserver;
import json.JsonUtils;
import listener.ClientListener;
import listener.ReturnTextListener;
import listener.TextFormListener;
import model.ContentLink;
import model.MenuItem2;
import model.NameStatus;
import model.SecureContentLink;
import model.UserAccount;
import app.json.model.EncryptedPayload;
import app.json.model.KeyPayload;
import app.json.model.TextPayload;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;

public class RemoteApiClient extends OrbClient {
    /**
     * Both constructors pass straight to OrbClient; the second also hands over a CookieAwareClient
     * for the base class to use.
     */
    public RemoteApiClient(URI uri) {
        super(uri);
    }

    public RemoteApiClient(URI uri, CookieAwareClient cookieAwareClient) {
        super(uri, cookieAwareClient);
    }

    public Status getApplicationList(final ApplicationListCallback callback) {
        return getApplicationListWithTimeout(callback, Integer.MIN_VALUE);
    }

    public Status getApplicationListWithTimeout(final ApplicationListCallback callback, int timeout) {
        // A null callback throws IllegalArgumentException before any request is built, because
        // every reply path calls it.
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        // The request carries no parameters. The Status returned here comes from sendRequest,
        // while the list itself arrives later through the handler.
        return sendRequest("getApplicationList", new JSONArray(), "1.0", new ResultHandler(callback) {
            @Override // com.draratro.mexi.orb.client.ResultHandler
            public void onResult(JSONArray jSONArray) {
                // Only a one-element reply is accepted, and its element 0 must be an array of
                // application entries. A reply of two elements, or an empty array, is reported as
                // ILLEGAL_RESPONSE instead.
                if (jSONArray != null && jSONArray.length() == 1) {
                    List list = JsonUtils.parseList(JsonUtils.getArray(jSONArray, 0), MenuItem2.MenuItemJsonAdapter.INSTANCE);
                    // If parseList yields null, onDevicesLoaded receives null rather than an empty
                    // array, so callers must handle both cases.
                    MenuItem2[] menuItem2Arr = list == null ? null : (MenuItem2[]) list.toArray(new MenuItem2[list.size()]);
                    callback.onDevicesLoaded(menuItem2Arr);
                    return;
                }
                callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, timeout);
    }

    public Status getApplicationStatusList(final ApplicationStatusListCallback callback) {
        return getApplicationStatusListWithTimeout(callback, Integer.MIN_VALUE);
    }

    public Status getApplicationStatusListWithTimeout(final ApplicationStatusListCallback callback, int timeout) {
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        // Mirrors getApplicationList under the status-list method name; only the parsing adapter
        // and the callback differ.
        return sendRequest("getApplicationStatusList", new JSONArray(), "1.0", new ResultHandler(callback) {
            @Override // com.draratro.mexi.orb.client.ResultHandler
            public void onResult(JSONArray jSONArray) {
                if (jSONArray != null && jSONArray.length() == 1) {
                    // Element 0 is parsed with the NameStatus adapter and delivered through
                    // onDeviceRecordsLoaded. As above, it arrives as null when parsing yields
                    // null.
                    List list = JsonUtils.parseList(JsonUtils.getArray(jSONArray, 0), NameStatus.NameStatusJsonAdapter.INSTANCE);
                    NameStatus[] nameStatusArr = list == null ? null : (NameStatus[]) list.toArray(new NameStatus[list.size()]);
                    callback.onDeviceRecordsLoaded(nameStatusArr);
                    return;
                }
                callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, timeout);
    }

    public Status getTextForm(final TextFormListener textFormListener) {
        return getTextFormWithTimeout(textFormListener, Integer.MIN_VALUE);
    }

    public Status getTextFormWithTimeout(final TextFormListener textFormListener, int timeout) {
        if (textFormListener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        return sendRequest("getTextForm", new JSONArray(), "1.0", new ResultHandler(textFormListener) {
            @Override // com.draratro.mexi.orb.client.ResultHandler
            public void onResult(JSONArray jSONArray) {
                if (jSONArray != null && jSONArray.length() == 1) {
                    // Element 0 is read as a string and handed over as the form's text.
                    textFormListener.onTextFormLoaded(JsonUtils.getString(jSONArray, 0));
                    return;
                }
                textFormListener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, timeout);
    }

    public Status getTextFormByRequest(KeyPayload keyPayload, ChannelObserver channelObserver) {
        return getTextFormByRequestWithTimeout(keyPayload, channelObserver, Integer.MIN_VALUE);
    }

    public Status getTextFormByRequestWithTimeout(KeyPayload keyPayload, final ChannelObserver channelObserver, int timeout) {
        if (channelObserver == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jSONArray = new JSONArray();
        // Version 1.1 of getTextForm sends the serialized KeyPayload as its single parameter,
        // whereas version 1.0 sends none.
        JsonUtils.addJson(jSONArray, KeyPayload.KeyPayloadSerializer.INSTANCE.toJson(keyPayload));
        return sendRequest("getTextForm", jSONArray, "1.1", new ResultHandler(channelObserver) {
            @Override // com.draratro.mexi.orb.client.ResultHandler
            public void onResult(JSONArray jSONArray2) {
                if (jSONArray2 != null && jSONArray2.length() == 1) {
                    // The single result element is an object; it is deserialized as a TextPayload
                    // and passed to the observer's register method.
                    channelObserver.register(TextPayload.TextPayloadSerializer.INSTANCE.fromJson(JsonUtils.getJsonObject(jSONArray2, 0)));
                    return;
                }
                channelObserver.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, timeout);
    }

    public Status setActiveApp(ContentLink contentLink, final ClientListener clientListener) {
        return setActiveAppWithTimeout(contentLink, clientListener, Integer.MIN_VALUE);
    }

    public Status setActiveAppWithTimeout(ContentLink contentLink, final ClientListener clientListener, int timeout) {
        if (clientListener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jSONArray = new JSONArray();
        // The content link is serialized as the single parameter. Success is signalled only by an
        // empty reply array.
        JsonUtils.addJson(jSONArray, ContentLink.ContentLinkJsonAdapter.INSTANCE.toJson(contentLink));
        return sendRequest("setActiveApp", jSONArray, "1.0", new ResultHandler(clientListener) {
            @Override // com.draratro.mexi.orb.client.ResultHandler
            public void onResult(JSONArray jSONArray2) {
                // A reply with any element, for example [true], counts as ILLEGAL_RESPONSE here
                // rather than as success.
                if (jSONArray2 != null && jSONArray2.length() == 0) {
                    clientListener.onSuccess();
                    return;
                }
                clientListener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, timeout);
    }

    /**
     * Version "1.1" of setActiveApp: the link's data goes encrypted, with its key.
     */
    public Status setSecureContentLink(SecureContentLink link, final ClientListener clientListener) {
        if (clientListener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jSONArray = new JSONArray();
        JsonUtils.addJson(jSONArray, SecureContentLink.SecureContentLinkJsonAdapter.INSTANCE.toJson(link));
        // Unlike the other calls, this one has no timeout variant and always passes
        // Integer.MIN_VALUE to sendRequest. Its reply rule matches setActiveApp version 1.0.
        return sendRequest("setActiveApp", jSONArray, "1.1", new ResultHandler(clientListener) {
            @Override
            public void onResult(JSONArray jSONArray2) {
                if (jSONArray2 != null && jSONArray2.length() == 0) {
                    clientListener.onSuccess();
                    return;
                }
                clientListener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, Integer.MIN_VALUE);
    }

    public Status setCsxUserAccount(UserAccount userAccount, final ClientListener clientListener) {
        return setCsxUserAccountWithTimeout(userAccount, clientListener, Integer.MIN_VALUE);
    }

    public Status setCsxUserAccountWithTimeout(UserAccount userAccount, final ClientListener clientListener, int timeout) {
        if (clientListener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jSONArray = new JSONArray();
        // The account is serialized as the single parameter, and an empty reply means success.
        JsonUtils.addJson(jSONArray, UserAccount.UserAccountJsonAdapter.INSTANCE.toJson(userAccount));
        return sendRequest("setCsxUserAccount", jSONArray, "1.0", new ResultHandler(clientListener) {
            @Override // com.draratro.mexi.orb.client.ResultHandler
            public void onResult(JSONArray jSONArray2) {
                if (jSONArray2 != null && jSONArray2.length() == 0) {
                    clientListener.onSuccess();
                    return;
                }
                clientListener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, timeout);
    }

    public Status setTextForm(String text, ReturnTextListener returnTextListener) {
        return setTextFormWithTimeout(text, returnTextListener, Integer.MIN_VALUE);
    }

    public Status setTextFormWithTimeout(String text, final ReturnTextListener returnTextListener, int timeout) {
        if (returnTextListener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jSONArray = new JSONArray();
        // The text goes as a plain string parameter. The one-element reply is read back with
        // getText and handed to returnCb.
        JsonUtils.addString(jSONArray, text);
        return sendRequest("setTextForm", jSONArray, "1.0", new ResultHandler(returnTextListener) {
            @Override // com.draratro.mexi.orb.client.ResultHandler
            public void onResult(JSONArray jSONArray2) {
                if (jSONArray2 != null && jSONArray2.length() == 1) {
                    returnTextListener.returnCb(JsonUtils.getText(jSONArray2, 0));
                    return;
                }
                returnTextListener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, timeout);
    }

    public Status setTextFormV11(EncryptedPayload encryptedPayload, final ClientListener clientListener) {
        return setTextFormV11WithTimeout(encryptedPayload, clientListener, Integer.MIN_VALUE);
    }

    public Status setTextFormV11WithTimeout(EncryptedPayload encryptedPayload, final ClientListener clientListener, int timeout) {
        if (clientListener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray jSONArray = new JSONArray();
        JsonUtils.addJson(jSONArray, EncryptedPayload.EncryptedPayloadSerializer.INSTANCE.toJson(encryptedPayload));
        // Uses the same method name as setTextForm but with version 1.1 and an encrypted payload.
        // Unlike version 1.0, it expects an empty reply and calls onSuccess instead of returning
        // text.
        return sendRequest("setTextForm", jSONArray, "1.1", new ResultHandler(clientListener) {
            @Override // com.draratro.mexi.orb.client.ResultHandler
            public void onResult(JSONArray jSONArray2) {
                if (jSONArray2 != null && jSONArray2.length() == 0) {
                    clientListener.onSuccess();
                    return;
                }
                clientListener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
            }
        }, timeout);
    }
}
