/*
 * Gives a Content holding INFO_CLASS info a fixed type id: the value of the ContentTypeId.CHAPTER
 * constant.
 */
package com.draratro.csx.bda.format.actionlog.content;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.ContentTypeId;

public class ChapterContent<INFO_CLASS> extends Content<INFO_CLASS> {
    @Override
    public Integer getTypeId() {
        return ContentTypeId.CHAPTER.getValue();
    }
}
