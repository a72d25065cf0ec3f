/*
 * Sends two remote calls, setTextUrl and actBrowserControl, through the OrbClient base class, each
 * with one converted argument as its only JSON parameter and with method version "1.0". Results
 * come back through a ReturnTextListener: a reply of exactly one element goes to returnCb, and
 * anything else goes to handleStatus. The plain methods pass Integer.MIN_VALUE as the seconds
 * argument of their timeout variants.
 */
package remote.browser;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;

import java.net.URI;

import app.browser.ControlInfo;
import app.browser.PageLink;
import listener.ReturnTextListener;
import json.JsonUtils;

import org.json.JSONArray;

/**
 * Orbクライアント
 * TextUrl を変更する
 * ブラウザコントロールを行う
 */

public class BrowserControlClient extends OrbClient {
    public BrowserControlClient(URI serviceURL) {
        super(serviceURL);
    }

    public BrowserControlClient(URI serviceURL, CookieAwareClient client) {
        super(serviceURL, client);
    }

    /**
     * TextUrl を変更する
     * @param listener null不可
     * @return Status
     */
    public Status setTextUrl(final PageLink arg1, final ReturnTextListener listener){
        return setTextUrlWithTimeout(arg1, listener, Integer.MIN_VALUE);
    }

    /**
     * TextUrl を変更する
     * @param listener null不可
     * @param seconds タイムアウト
     * @return Status
     */
    public Status setTextUrlWithTimeout(final PageLink arg1, final ReturnTextListener listener, int seconds){
        // Checked before any request is built, so a null listener throws instead of sending
        // anything.
        if(listener == null){
            throw new IllegalArgumentException("required parameter is not set.");
        }

        final JSONArray params = new JSONArray();
        // The PageLink is converted to JSON and placed as the single element of the params array.
        JsonUtils.put(params, PageLink.PageLinkConverter.INSTANCE.toJson(arg1));

        return sendRequest("setTextUrl", params, "1.0", new ResultHandler(listener) {
            @Override
            public void onResult(final JSONArray array) {
                // A null array, or one whose length is not 1 such as an empty reply or two values,
                // is reported as ILLEGAL_RESPONSE, and returnCb is not called.
                if (array == null || array.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                listener.returnCb(JsonUtils.getValue(array, 0));
            }
        }, seconds);
    }

    /**
     * ブラウザコントロールを行う
     * @param listener null不可
     * @return Status
     */
    public Status actBrowserControl(ControlInfo arg1, final ReturnTextListener listener){
        return actBrowserControlWithTimeout(arg1, listener, Integer.MIN_VALUE);
    }

    /**
     * ブラウザコントロールを行う
     * @param listener null不可
     * @param seconds タイムアウト
     * @return Status
     */
    public Status actBrowserControlWithTimeout(ControlInfo arg1, final ReturnTextListener listener, int seconds){
        if(listener == null){
            throw new IllegalArgumentException("required parameter is not set.");
        }

        final JSONArray params = new JSONArray();
        JsonUtils.put(params, ControlInfo.ControlInfoConverter.INSTANCE.toJson(arg1));

        // Handles the reply the same way as setTextUrl: only a one-element array reaches returnCb.
        return sendRequest("actBrowserControl", params, "1.0", new ResultHandler(listener) {
            @Override
            public void onResult(final JSONArray array) {
                if (array == null || array.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                listener.returnCb(JsonUtils.getValue(array, 0));
            }
        }, seconds);
    }

}
