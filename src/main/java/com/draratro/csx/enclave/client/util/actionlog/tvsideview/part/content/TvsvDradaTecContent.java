package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.content;

import com.draratro.csx.enclave.client.actionlog.part.content.DradaTecContent;

/**
 * Content part that stores metadata after user's search.
 */
public class TvsvDradaTecContent extends DradaTecContent {

    /**
     * Adds no app message fields, and validation always succeeds.
     */
    @Override
    public boolean validateAppMsg() {
        return true;
    }
}
