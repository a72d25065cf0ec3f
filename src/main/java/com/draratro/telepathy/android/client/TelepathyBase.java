/*
 * Holds the one monitor that TelepathyApp and its children use for lifecycle changes.
 */
package com.draratro.telepathy.android.client;

public class TelepathyBase {
    /**
     * 排他性に使用するロックとしてのDummyオブジェクト
     * ライフサイクルを管理するオブジェクトはこれをSynchronizeすること
     */
    protected static final Object INSTANTIATE_LOCK = new Object();
}
