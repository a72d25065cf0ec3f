/*
 * Callback for recommended TV programs; it adds a success method that receives the parsed program
 * list to ResponseListener.
 */
package com.draratro.sel.espresso.io.service.csx;

import com.draratro.tvsideview.common.webapi.csx.part.stream.model.RecommendedProgram;
import com.draratro.tvsideview.common.webapi.csx.ResponseListener;

import java.util.List;

public interface GetRecommendedTVPrograms$RecommendedProgramsListener extends ResponseListener {

    void onSuccess(List<RecommendedProgram> recommendedPrograms);

}
