package com.draratro.csx.bda.actionlog.format.internal;

/**
 * A nested set of key values inside an action log part.
 */
public interface IDictionary extends IActionLog {
}
