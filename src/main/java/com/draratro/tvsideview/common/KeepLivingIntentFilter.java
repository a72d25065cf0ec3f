/*
 * An IntentFilter that its constructor sets up to match one fixed intent action.
 */
package com.draratro.tvsideview.common;

import android.content.IntentFilter;

final class KeepLivingIntentFilter extends IntentFilter {
    KeepLivingIntentFilter() {
        addAction("com.draratro.tvsideview.keepliving");
    }
}
