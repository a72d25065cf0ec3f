/*
 * Requests a public key from the server's encryption service, version 1.0, through the inherited
 * call method, and hands the decoded key to a caller-supplied callback. Both overloads end in the
 * same call with an empty parameter array, and the response handler accepts only a one-element
 * result, otherwise reporting ILLEGAL_RESPONSE through the callback's status path.
 */
package com.draratro.mexi.orb.client.encryption;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.encryption.v1_0.GetPublicKeyCallback;
import com.draratro.scalar.webapi.service.encryption.v1_0.common.struct.PublicKey;

import java.net.URI;

import org.json.JSONArray;

public class EncryptionClient extends OrbClient {
    public EncryptionClient(final URI server) {
        super(server);
    }

    public EncryptionClient(final URI server, final SessionContext session) {
        super(server, session);
    }

    /**
     * get the public key(request)
     *
     * @param cb 客户端回调
     * @return 客户端状态码
     */
    public Status getPublicKey(final GetPublicKeyCallback cb) {
        // Forwards Integer.MIN_VALUE as the timeout, so both overloads share one request path.
        return getPublicKey(cb, Integer.MIN_VALUE);
    }

    /**
     * get the public key(request)
     *
     * @param cb 客户端回调
     * @param timeout 客户端超时时间
     * @return 客户端状态码
     */
    public Status getPublicKey(final GetPublicKeyCallback cb, final int timeout) {
        if (cb == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        return call("getPublicKey", new JSONArray(), "1.0",
                new CallbackProxy(cb) {
                    @Override
                    public void handleResult(JSONArray result) {
                        // A response must carry exactly one element; null or any other length
                        // reports ILLEGAL_RESPONSE and returnCb is not invoked.
                        if (result == null || result.length() != 1) {
                            cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }

                        // 唯一一个元素
                        PublicKey publickey =
                                PUBLICKEY_CONV_1_0.fromJson(JsonUtil.getObject(result, 0));

                        // return
                        cb.returnCb(publickey);
                    }
                }, timeout);
    }

    /**
     * Shared converter that turns the single response object into a PublicKey.
     */
    final static com.draratro.scalar.webapi.service.encryption.v1_0.common.struct.PublicKey.Converter PUBLICKEY_CONV_1_0 =
            new  com.draratro.scalar.webapi.service.encryption.v1_0.common.struct.PublicKey.Converter();

}
