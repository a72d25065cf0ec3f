/*
 * Sends a deleteContent request for one content URI and, on success, signals the SimpleListener
 * through onCompleted without reading the response body.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteContent extends AbstractAvContentApi {

    //
    // Constants
    //
    private static final String[] REQ_KEYS = { "uri" };

    //
    // Constructors
    //
    public DeleteContent(final ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    //
    // Implementation of AbstractApi
    //
    @Override
    protected String apiName() {
        return "deleteContent";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        // True because invoke always passes a payload array built from the URI.
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        // Deletion asks for GENERIC, while the input-status and scheme queries in this package ask
        // for NONE.
        return AuthLevel.GENERIC;
    }

    //
    // Implementation of this class
    //
    private static JSONArray generateArgument(final String uri) {
        // Builds a one-element array holding the object that JsonUtils.jsonize makes from REQ_KEYS
        // and the URI.
        final JSONArray payload = new JSONArray();
        Object[] keyValues = { uri };
        payload.put(JsonUtils.jsonize(REQ_KEYS, keyValues));
        return payload;
    }

    public int invoke(final SimpleListener listener, final String uri) {
        return super.invoke(listener, generateArgument(uri));
    }

    /**
     * The cast requires the listener given to invoke to be a SimpleListener; any success response
     * counts as completion.
     */
    @Override
    protected void onSuccess(final JSONObject response, final BaseListener listener) {
        ((SimpleListener)listener).onCompleted();
    }
}
