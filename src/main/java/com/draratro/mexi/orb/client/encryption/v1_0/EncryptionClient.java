/*
 * Requests the target's public key through OrbClient's call mechanism and hands the decoded
 * PublicKey to a GetPublicKeyCallback. getPublicKey rejects a null callback with ILLEGAL_ARGUMENT.
 * Otherwise it sends getPublicKey with an empty params array and version "1.0", and installs a
 * CallbackProxy that expects a one-element reply holding a JSON object. toPublicKey converts that
 * object, using DEF_PUBLICKEY for the fallback field value. Malformed replies are reported through
 * handleStatus as ILLEGAL_RESPONSE.
 */
package com.draratro.mexi.orb.client.encryption.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.encryption.v1_0.Encryption;
import com.draratro.scalar.webapi.service.encryption.v1_0.GetPublicKeyCallback;
import com.draratro.scalar.webapi.service.encryption.v1_0.common.struct.PublicKey;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Encryption Client implementation class.<br>
 */
public class EncryptionClient extends OrbClient implements Encryption {

    private final static String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.encryption.Encryption";
    private final static String CLIENT_VERSION = "1.0";

    /**
     * Read only by toPublicKey, as the source of the default publicKey value.
     */
    private final static PublicKey DEF_PUBLICKEY = new PublicKey();

    public EncryptionClient(final URI contextUri, final OrbSharedInfo sharedInfo, final int timeout,
            final Protocol protocol) {
        super(contextUri, sharedInfo, timeout, protocol);
    }

    /**
     * Constructor.
     * @param contextUri URI of target.
     * @param sharedInfo OrbSharedInfo instance to manage communication.
     * @param timeout Timeout of Web API call to target.
     */
    public EncryptionClient(final URI contextUri, final OrbSharedInfo sharedInfo, final int timeout) {
        super(contextUri, sharedInfo, timeout);
    }

    @Override
    public final String getClientName() {
        return CLIENT_NAME;
    }

    @Override
    public final String getClientVersion() {
        return CLIENT_VERSION;
    }

    /**
     * Package-private. A null input yields null; otherwise it builds a new PublicKey whose
     * publicKey is read from the "publicKey" key, with DEF_PUBLICKEY.publicKey passed to
     * JsonUtil.getString as the default.
     */
    static PublicKey toPublicKey(final JSONObject input) {
        PublicKey output = null;
        if (input != null) {
            output = new PublicKey();
            output.publicKey = JsonUtil.getString(input, "publicKey", DEF_PUBLICKEY.publicKey);
        }
        return output;
    }

    /**
     * GetPublicKey
     * Requests the public key from the target.<br>
     *
     * @return ILLEGAL_ARGUMENT status if cb == null
     */
    @Override
    public int getPublicKey(final GetPublicKeyCallback cb) {
        // Checked before any request is built, so a null callback never triggers a call.
        if (cb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // getPublicKey takes no arguments, so params is sent empty.
        JSONArray params = new JSONArray();
        return call("getPublicKey", params, getClientVersion(), cb,
                new CallbackProxy(cb) {
                    @Override
                    public void handleResult(final JSONArray result) {
                        // Exactly one element is required: a null, empty or longer reply is
                        // reported as ILLEGAL_RESPONSE and returnCb is not called.
                        if (result == null || result.length() != 1) {
                            cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                "Invalid length or null");
                            return;
                        }

                        try {
                            // If element 0 is not an object, JsonUtil.getObject throws
                            // JsonArgumentException, whose message becomes the status text. Should
                            // it return null instead, toPublicKey passes null on to returnCb.
                            cb.returnCb(toPublicKey(JsonUtil.getObject(result, 0)));
                        } catch (JsonArgumentException e) {
                            cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
        ).toInt();
    }
}
