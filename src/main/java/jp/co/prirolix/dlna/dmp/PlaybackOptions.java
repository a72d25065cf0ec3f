/*
 * Holds per-playback settings: a start time, request headers, and a PlaybackTimeout that can be
 * reached through getTimeout() or through string keys. setValue and getValue map the four k* key
 * names to timeout types and parse or format the values as decimal integers.
 */
package jp.co.prirolix.dlna.dmp;

import java.util.Map;

public class PlaybackOptions {
    public final static String kConnectTimeout = "ConnectTimeout";
    public final static String kSendTimeout = "SendTimeout";
    public final static String kRecvTimeout = "RecvTimeout";
    public final static String kMp4MoovRecvTimeout = "Mp4MoovRecvTimeout";

    private int mStartTime = 0;
    private Map<String, String> mHeaders = null;
    private PlaybackTimeout mTimeout = new PlaybackTimeout();

    public void setStartTime(int time) {
        // Negative times are clamped to zero, so -500 becomes 0.
        mStartTime = time < 0 ? 0 : time;
    }

    public void setHeaders(Map<String, String> headers) {
        // Stored by reference, so later changes to the caller's map show through getHeaders().
        // Null is allowed and is the default.
        mHeaders = headers;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public PlaybackTimeout getTimeout() {
        return mTimeout;
    }

    public void setValue(String key, String value) {
        if( (key == null) || (value == null) ){
            throw new IllegalArgumentException();
        }
        // Unknown keys are ignored without error. A non-numeric value such as "abc" becomes an
        // IllegalArgumentException here. A negative value that parses, such as "-1", reaches
        // setTimeout, which throws IllegalArgumentException itself.
        try {
            if(key.equals(kConnectTimeout)){
                mTimeout.setTimeout(PlaybackTimeout.TimeoutType.CONNECT_TIMEOUT, Integer.parseInt(value));
            } else if(key.equals(kSendTimeout)){
                mTimeout.setTimeout(PlaybackTimeout.TimeoutType.SEND_TIMEOUT, Integer.parseInt(value));
            } else if(key.equals(kRecvTimeout)){
                mTimeout.setTimeout(PlaybackTimeout.TimeoutType.RECV_TIMEOUT, Integer.parseInt(value));
            } else if(key.equals(kMp4MoovRecvTimeout)){
                mTimeout.setTimeout(PlaybackTimeout.TimeoutType.MP4_MOOV_RECV_TIMEOUT, Integer.parseInt(value));
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();
            throw new IllegalArgumentException();
        }
    }

    public String getValue(String key) {
        if(key == null) {
            throw new IllegalArgumentException();
        }
        // Returns null for a key outside the four known ones; otherwise it returns the decimal
        // text, for example "30000" for a timeout that was never set.
        try {
            if (key.equals(kConnectTimeout)) {
                return String.valueOf(mTimeout.getTimeout(PlaybackTimeout.TimeoutType.CONNECT_TIMEOUT));
            } else if (key.equals(kSendTimeout)) {
                return String.valueOf(mTimeout.getTimeout(PlaybackTimeout.TimeoutType.SEND_TIMEOUT));
            } else if (key.equals(kRecvTimeout)) {
                return String.valueOf(mTimeout.getTimeout(PlaybackTimeout.TimeoutType.RECV_TIMEOUT));
            } else if( key.equals(kMp4MoovRecvTimeout)) {
                return String.valueOf(mTimeout.getTimeout(PlaybackTimeout.TimeoutType.MP4_MOOV_RECV_TIMEOUT));
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
