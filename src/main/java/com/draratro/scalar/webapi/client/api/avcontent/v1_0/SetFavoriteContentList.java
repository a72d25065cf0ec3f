/*
 * Sends a setFavoriteContentList request that sets the favorite list for one favorite source to
 * the given content strings, and reports completion to a SimpleListener. invoke builds the
 * parameter object by hand rather than from a key table, because one of its values is an array.
 * The response body is not read on success.
 */
package com.draratro.scalar.webapi.client.api.avcontent.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set favorite content list
 */
public class SetFavoriteContentList extends AbstractAvContentApi {
    /**
     * Constructor
     */
    public SetFavoriteContentList(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /******************************************************
     *
     * Override methods
     *
     *******************************************************/

    @Override
    protected String apiName() {
        return "setFavoriteContentList";
    }

    @Override
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    @Override
    protected void onSuccess(JSONObject result, BaseListener listener) {
        SimpleListener l = (SimpleListener) listener;
        l.onCompleted();
    }

    /******************************************************
     *
     * Public methods
     *
     *******************************************************/

    /**
     * Invoke setFavoriteContentList
     * @param listener The listener (required)
     * @param favSource The favorite source
     * @param contents The contents of the favorite list
     * @return request ID
     */
    public int invoke(SimpleListener listener, String favSource, List<String> contents) {
        // With favSource s and contents ["x","y"], the argument becomes
        // [{"favSource":s,"contents":["x","y"]}].
        JSONObject obj = new JSONObject();
        try {
            obj.put("favSource", favSource);

            JSONArray jsonArrayContents = new JSONArray();
            // Entries keep their list order; a null contents list throws NullPointerException
            // here, and an empty list sends an empty array.
            for (String content : contents) {
                jsonArrayContents.put(content);
            }
            obj.put("contents", jsonArrayContents);

        } catch (JSONException e) {
            // A JSONException while building is rethrown unchecked, so invoke declares no checked
            // exception.
            throw new RuntimeException();
        }

        JSONArray jsonArrayTopObj = new JSONArray();
        jsonArrayTopObj.put(obj);

        // Resolves to the inherited invoke that takes the raw argument array and returns the
        // request ID.
        return invoke(listener, jsonArrayTopObj);
    }
}
