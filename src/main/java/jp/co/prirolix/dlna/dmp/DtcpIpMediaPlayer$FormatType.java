package jp.co.prirolix.dlna.dmp;

/**
 * 格納方式の列挙体
 */
enum DtcpIpMediaPlayer$FormatType {
    /**
     * TS方式
     */
    TS,

    /**
     * MP4方式
     */
    MP4;
}
