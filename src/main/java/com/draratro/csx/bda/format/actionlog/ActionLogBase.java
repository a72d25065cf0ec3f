package com.draratro.csx.bda.format.actionlog;

/**
 * The base of every action log version; the log carries its format version.
 */
public abstract class ActionLogBase {
    public abstract String getLogVersion();
}
