/*
 * Single-method callback through which a NotificationStatus result is delivered.
 */
package com.draratro.tvsideview.common.unr;

public interface StatusCallback {
    public void onStatus(NotificationStatus status);
}
