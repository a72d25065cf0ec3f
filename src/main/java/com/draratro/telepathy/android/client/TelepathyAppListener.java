/*
 * Base class for application callbacks with empty defaults, so subclasses override only the events
 * they need. The wrapper deletes each TpMsg and TpRPC after onMsg or onRPC returns.
 */
package com.draratro.telepathy.android.client;

import com.draratro.telepathy.common.core.TpKeyValueContainer;
import com.draratro.telepathy.common.core.TpMsg;
import com.draratro.telepathy.common.core.TpRPC;

/**
 * アプリケーションでの使用を想定しているリスナ
 * 各メソッドはスレッドセーフを意識すること
 */
public abstract class TelepathyAppListener {
    public void onStart() {}
    public void onStop() {}
    public void onMsg(String serviceId, String srcId, TpMsg msg) {}
    public void onRPC(String serviceId, String srcId, TpRPC rpc) {}
    public void onSysEvent(int type, TpKeyValueContainer param) {}
}
