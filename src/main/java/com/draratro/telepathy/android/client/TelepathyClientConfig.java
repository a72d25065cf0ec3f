/*
 * Fixed values used by TelepathyApp.activate. Master ports and pooling time go to tpInitialize,
 * node ID and certificate to TpSystem.start, user ID and connection mode to TpApp.create, and
 * thread-pool limits to TpApp.start.
 */
package com.draratro.telepathy.android.client;

import com.draratro.telepathy.common.core.TpID;

class TelepathyClientConfig {
    private TelepathyClientConfig() {};
    
    static final int MASTER_PORT_COUNT = 64;
    static final int MASTER_PORT_NUMBER = 30020;
    static final int CRYPTO_TYPE = 2;
    static final int POOLING_TIME_SEC = 5;
    static final long THREAD_POOL_SIZE_MIN = 0;
    static final long THREAD_POOL_SIZE_MAX = 6;
    static final int  THREAD_POOL_IDLE_TIMEOUT = 5000;
    static final long THREAD_POOL_QUEUE_SIZE = 256;
    static final int CONNECTION_MODE = 4;
    static final byte[] DUMMY_APP_CERT = new byte[1];
    static final TpID USER_ID = TpID.getIDNull();
    static final TpID NODE_ID = TpID.getIDNull();
}
