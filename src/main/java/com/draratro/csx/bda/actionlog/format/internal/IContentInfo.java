package com.draratro.csx.bda.actionlog.format.internal;

/**
 * The description of one content an action concerns, identified by its content type id.
 */
public interface IContentInfo extends IActionLog {
    int getTypeId();
}
