package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.action;

import com.draratro.csx.enclave.client.actionlog.part.action.SearchAction;

/**
 * Action for TvSideView on which a user have performed search operation.
 */
public class TvsvSearchAction extends SearchAction {

    /**
     * Adds no app message fields, and validation always succeeds.
     */
    @Override
    public boolean validateAppMsg() {
        return true;
    }

}
