package com.draratro.csx.enclave.client.util.actionlog.tvsideview.part.content;

import com.draratro.csx.enclave.client.actionlog.part.content.MusicContent;

/**
 * Content part that handles data related to any Music content.
 */
public class TvsvMusicContent extends MusicContent {

    /**
     * Adds no app message fields, and validation always succeeds.
     */
    @Override
    public boolean validateAppMsg() {
        return true;
    }

}
