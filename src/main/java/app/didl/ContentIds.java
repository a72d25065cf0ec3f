package app.didl;

public class ContentIds {
    public static final String CODE_0000 = "0x0000";
    public static final String CODE_0001 = "0x0001";
    public static final String CODE_0002 = "0x0002";
    public static final String TERRESTRIAL_TUNER_PREFIX = "TUNTRD_";
    public static final String BS_TUNER_PREFIX = "TUNBSD_";
    public static final String CS_TUNER_PREFIX = "TUNCSD_";
    public static final String PVR_ID_PATH = "0/video/all/pvr?id=";
    public static final String DTTB_LIVE_TUNER_PATH = "0/video/LiveTuner/DTTB";
    public static final String BS_LIVE_TUNER_PATH = "0/video/LiveTuner/BS";
    public static final String CS_LIVE_TUNER_PATH = "0/video/LiveTuner/CS";
    public static final String CHANNEL_NID_PARAM = "/ch?nid=";
    /**
     * The ampersand is already escaped as &amp;, so these fragments fit XML text as they are.
     * Joined into an unescaped URL, they would keep the literal entity.
     */
    public static final String TSID_PARAM = "&amp;tsid=";
    public static final String SVID_PARAM = "&amp;svid=";
    public static final String VIDEO_ID_PREFIX = "V_";
    public static final String MK_ID_PREFIX = "MK_";
    public static final String USB_VIDEO_ID_PREFIX = "USBV_";
    public static final String USB_MK_ID_PREFIX = "USBMK_";
}
