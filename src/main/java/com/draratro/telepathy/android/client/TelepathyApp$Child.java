/*
 * Base for objects that borrow the shared TpApp. getTpApp takes a lock that holds off deactivate,
 * then registers the child and activates if needed. Each use must be followed by releaseLock.
 */
package com.draratro.telepathy.android.client;

import com.draratro.telepathy.common.core.TpApp;

/**
 * 暗黙的に使用される子オブジェクト
 */
abstract class TelepathyApp$Child extends TelepathyBase {
    protected TelepathyApp$Child() {}
    
    protected TpApp getTpApp(Object lock) throws TelepathyNativeException {
        TelepathyApp ts = TelepathyApp.getInstance();
        ts.addLock(lock);
        return ts.addChild(this);
    }
    
    protected void releaseLock(Object lock) {
        TelepathyApp.getInstance().releaseLock(lock);
    }
    
    public void deactivate() {
        TelepathyApp.getInstance().removeChild(this);
    }
}
