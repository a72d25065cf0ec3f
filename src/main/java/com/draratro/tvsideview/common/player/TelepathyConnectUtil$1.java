/*
 * An intent filter that matches the two DlnaProxy connection actions, connected and disconnected,
 * and keeps the handler passed to its constructor.
 */
package com.draratro.tvsideview.common.player;

import android.content.IntentFilter;

class TelepathyConnectUtil$1
extends IntentFilter {
    final TelepathyConnectHandler val$handler;

    TelepathyConnectUtil$1(TelepathyConnectHandler telepathyConnectHandler) {
        this.val$handler = telepathyConnectHandler;
        this.addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnConnected");
        this.addAction("com.draratro.tvsideview.remoteaccess.DlnaProxy.OnDisconnected");
    }
}
