package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.content;

import com.draratro.csx.enclave.client.actionlog.part.content.VideoContent;

/**
 * Content part that handles data related to any Video content.
 */
public class TvsvVideoContent extends VideoContent {

    /**
     * Adds no app message fields, and validation always succeeds.
     */
    @Override
    public boolean validateAppMsg() {
        return true;
    }

}
