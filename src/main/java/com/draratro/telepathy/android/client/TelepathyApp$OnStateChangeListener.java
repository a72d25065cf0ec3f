/*
 * Notified under INSTANTIATE_LOCK when activate or deactivate starts and finishes changing the
 * native stack.
 */
package com.draratro.telepathy.android.client;

/**
 * server起動、Telepathy機能開始の段階が終わった際に呼び出されるコールバック
 */
public interface TelepathyApp$OnStateChangeListener {
    public void onBeginActivate();
    public void onBeginDeactivate();
    public void onFinishActivate();
    public void onFinishDeactivate();
}
