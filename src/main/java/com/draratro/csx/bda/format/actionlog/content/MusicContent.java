/*
 * Marks content as music by reporting the MUSIC content type id, with the info payload type left
 * generic.
 */
package com.draratro.csx.bda.format.actionlog.content;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.ContentTypeId;

public class MusicContent<INFO_CLASS> extends Content<INFO_CLASS> {
    @Override
    public Integer getTypeId() {
        return ContentTypeId.MUSIC.getValue();
    }
}
