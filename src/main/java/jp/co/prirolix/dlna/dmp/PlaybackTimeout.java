/*
 * Stores four integer timeouts, each defaulting to 30000, and selects one by TimeoutType for every
 * read and write.
 */
package jp.co.prirolix.dlna.dmp;

class PlaybackTimeout {

    private static final String TAG = PlaybackTimeout.class.getSimpleName();

    enum TimeoutType {
        CONNECT_TIMEOUT,
        SEND_TIMEOUT,
        RECV_TIMEOUT,
        MP4_MOOV_RECV_TIMEOUT,
    }

    private int mConnectTimeout = 30000;
    private int mSendTimeout = 30000;
    private int mRecvTimeout = 30000;
    private int mMp4MoovRecvTimeout = 30000;

    void setTimeout(TimeoutType type, int timeout) {
        // Negative values are rejected, while zero is accepted and stored as given. A null type
        // throws NullPointerException from the switch.
        if(timeout < 0) {
            throw new IllegalArgumentException();
        }
        switch(type) {
            case CONNECT_TIMEOUT:
                mConnectTimeout = timeout;
                break;
            case SEND_TIMEOUT:
                mSendTimeout = timeout;
                break;
            case RECV_TIMEOUT:
                mRecvTimeout = timeout;
                break;
            case MP4_MOOV_RECV_TIMEOUT:
                mMp4MoovRecvTimeout = timeout;
                break;
            default:
        }
    }

    int getTimeout(TimeoutType type) {
        // -1 comes back only for a type that no case handles. Each of the four current constants
        // has a case, so a constant added to TimeoutType without a case here would read as -1.
        int timeout = -1;
        switch(type) {
            case CONNECT_TIMEOUT:
                timeout = mConnectTimeout;
                break;
            case SEND_TIMEOUT:
                timeout = mSendTimeout;
                break;
            case RECV_TIMEOUT:
                timeout = mRecvTimeout;
                break;
            case MP4_MOOV_RECV_TIMEOUT:
                timeout = mMp4MoovRecvTimeout;
                break;
            default:
        }
        return timeout;
    }
}
