/*
 * Handles the response of the recommended-programs stream request. Failures pass straight to the
 * listener. A successful body is read as the "item" array inside "items", and each element becomes
 * a RecommendedProgram. The listener then gets either the complete list or PARSE_ERROR.
 */
package com.draratro.sel.espresso.io.service.csx;

import com.draratro.tvsideview.common.webapi.csx.part.stream.model.RecommendedProgram;
import com.draratro.tvsideview.common.webapi.csx.part.stream.StreamJsonUtil;
import com.draratro.tvsideview.common.webapi.csx.ResponseHandler;
import com.draratro.tvsideview.common.webapi.csx.ErrorLogger;
import com.draratro.tvsideview.common.webapi.csx.ErrorType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GetRecommendedTVPrograms$1 implements ResponseHandler<JSONObject> {

    final GetRecommendedTVPrograms$RecommendedProgramsListener listener;

    GetRecommendedTVPrograms$1(GetRecommendedTVPrograms$RecommendedProgramsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(ErrorType errorType) {
        listener.onFailure(errorType);
    }

    @Override
    public void onSuccess(JSONObject jsonResponse) {
        try {
            // getJSONObject throws when "items" is absent, and a non-object element throws in the
            // loop. Either case reports PARSE_ERROR instead of delivering a partial list.
            JSONArray itemsArray = StreamJsonUtil.getArray("item", jsonResponse.getJSONObject("items"));
            final List<RecommendedProgram> recList = new ArrayList<>();
            for (int i = 0; i < itemsArray.length(); i++) {
                recList.add(new RecommendedProgram(itemsArray.getJSONObject(i)));
            }

            listener.onSuccess(recList);

        } catch (JSONException ex) {
            ErrorLogger.log(ex);
            listener.onFailure(ErrorType.PARSE_ERROR);
        }
    }
}
