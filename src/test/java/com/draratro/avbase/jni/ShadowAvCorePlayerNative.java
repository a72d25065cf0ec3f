package com.draratro.avbase.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native AV core player (libTpAnyTimeJNI, libAvCorePlayerJNI), a device that cannot load on the
 * JVM, for the tests that play: it starts and keeps what the player hands it (the duration of DLNA
 * content, the path of a file, the URI of a live channel, a time to seek to). Its other native methods answer 0 (done). One
 * shadow class for every test, since the player is one instance for the whole test process.
 */
@Implements(AvCorePlayerNative.class)
public class ShadowAvCorePlayerNative {
    public static volatile int dlnaDuration = -1;
    public static volatile String filePath;
    public static volatile String channelUri;
    public static volatile int searchedTime = -1;

    @Implementation
    protected boolean initializeJNI(Object context, Object timeline, int maxConsumerNum) {
        dlnaDuration = -1;
        filePath = null;
        channelUri = null;
        searchedTime = -1;
        return true;
    }

    @Implementation
    protected boolean finalizeJNI() {
        return true;
    }

    @Implementation
    protected int setContentDlnaJNI(long channel, int type, int mode, String uri, String protocolInfo,
            int duration, int option2, byte[] data, int[] intList, int option3, int option4, int[] secondIntList,
            byte[] secondData, byte[] thirdData, int option5, int option6, int option7, int option8, long size,
            int option9, int option10, int option11, int option12, int option13, int option14, int option15,
            int option16, int option17, int option18, int option19, int option20, int option21, long playStart) {
        dlnaDuration = duration;
        return 0;
    }

    @Implementation
    protected int setChannelDlnaJNI(long channel, int type, int mode, String uri, String protocolInfo, int dataSize,
            byte[] data, int option1, int option2, int option3, int option4, int option5, int option6, int option7,
            int option8, int option9, int option10, int option11, int option12, int option13, int option14, int option15,
            int option16, int option17) {
        channelUri = uri;
        return 0;
    }

    @Implementation
    protected int setContentJNI(long channel, String url, int protocol, int format, int width, int height,
            byte[] userData, long[] fragmentUrl, byte[] privateData, int langNum, int[] lang, byte[] subtitle,
            byte[] caption, int bitrate, int codec, int fps, int colorDepth, int aspect) {
        filePath = url;
        return 0;
    }

    @Implementation
    protected int timeSearchJNI(long channel, int time) {
        searchedTime = time;
        return 0;
    }
}
