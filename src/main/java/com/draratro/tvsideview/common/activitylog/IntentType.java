/*
 * Two lowercase states, resume and suspend, for the activitylog package.
 */
package com.draratro.tvsideview.common.activitylog;

public enum IntentType {
    resume, suspend
}
