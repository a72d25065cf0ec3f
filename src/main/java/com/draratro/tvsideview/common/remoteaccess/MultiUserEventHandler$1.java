/*
 * Builds an intent filter matching the system broadcasts for a user moving to the background or
 * the foreground, and keeps the owning handler.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.content.IntentFilter;

class MultiUserEventHandler$1 extends IntentFilter {

    final /* synthetic */ MultiUserEventHandler handler;

    MultiUserEventHandler$1(MultiUserEventHandler handler) {
        this.handler = handler;
        addAction("android.intent.action.USER_BACKGROUND");
        addAction("android.intent.action.USER_FOREGROUND");
    }
}
