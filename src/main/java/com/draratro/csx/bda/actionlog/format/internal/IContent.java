package com.draratro.csx.bda.actionlog.format.internal;

/**
 * One entry of an action log's contents: a content type id with its content info.
 */
public interface IContent extends IActionLog {
    int getTypeId();
}
