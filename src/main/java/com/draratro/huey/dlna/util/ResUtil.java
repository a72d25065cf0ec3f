/*
 * Describes a local media file as DLNA resource entries. The MIME type is sorted into audio, video
 * or image, a DLNA profile name is picked for it, and each entry's protocolInfo string is built.
 * generateResAttrsList is the entry point; it calls the isAudio, isVideo and isImage checks, and
 * then calls generateProtocolInfo once per entry. For JPEG files it also reads the pixel size
 * through getImageInfo and adds smaller profile entries. The lists filled in the static block back
 * the isSupported checks; one of them decides whether a non-JPEG image also gets a JPEG entry.
 */
package com.draratro.huey.dlna.util;

import android.graphics.BitmapFactory;

import com.draratro.huey.dlna.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResUtil {

    public interface AV_FORMAT_PROFILE {
        static final String AVC_MP4_BL_CIF15_AAC_520 = "AVC_MP4_BL_CIF15_AAC_520";
        static final String MPEG4_P2_3GPP_SP_L0B_AAC = "MPEG4_P2_3GPP_SP_L0B_AAC";
        static final String MPEG4_P2_3GPP_SP_L0B_AMR = "MPEG4_P2_3GPP_SP_L0B_AMR";
        static final String MPEG4_P2_MP4_SP_AAC = "MPEG4_P2_MP4_SP_AAC";
        static final String MPEG4_P2_MP4_SP_L2_AAC = "MPEG4_P2_MP4_SP_L2_AAC";
        static final String MPEG4_P2_MP4_SP_L2_AMR = "MPEG4_P2_MP4_SP_L2_AMR";
        static final String MPEG4_P2_MP4_SP_VGA_AAC = "MPEG4_P2_MP4_SP_VGA_AAC";
        static final String MPEG4_P2_MP4_SP_HEAAC = "MPEG4_P2_MP4_SP_HEAAC";
        static final String MPEG4_P2_MP4_SP_VGA_HEAAC = "MPEG4_P2_MP4_SP_VGA_HEAAC";
        static final String WMVSPML_BASE = "WMVSPML_BASE";
    }

    public interface IMAGE_FORMAT_PROFILE {
        static final String INVALID = "";
        static final String GIF_LRG = "GIF_LRG";
        static final String JPEG_LRG = "JPEG_LRG";
        static final String JPEG_LRG_ICO = "JPEG_LRG_ICO";
        static final String JPEG_MED = "JPEG_MED";
        static final String JPEG_SM = "JPEG_SM";
        static final String JPEG_SM_ICO = "JPEG_SM_ICO";
        static final String JPEG_TN = "JPEG_TN";
        static final String PNG_LRG = "PNG_LRG";
        static final String PNG_LRG_ICO = "PNG_LRG_ICO";
        static final String PNG_SM_ICO = "PNG_SM_ICO";
        static final String PNG_TN = "PNG_TN";
    }

    public interface AUDIO_FORMAT_PROFILE {
        static final String AAC_ISO_320 = "AAC_ISO_320";
        static final String HEAAC_L2_ISO_320 = "HEAAC_L2_ISO_320";
        static final String HEAACv2_L2_ISO_320 = "HEAACv2_L2_ISO_320";
        static final String HEAAC_L3_ISO_320 = "HEAAC_L3_ISO_320";
        static final String MP3 = "MP3";
        static final String MP3X = "MP3X";
        static final String AMR_WBplus = "AMR_WBplus";
        static final String AMR_3GPP = "AMR_3GPP";
        static final String LPCM = "LPCM";
        static final String WMABASE = "WMABASE";
    }

    public static class MIME_TYPE {
        public static final String AUDIO_MP3 = "audio/mpeg";
        public static final String AUDIO_MP4 = "audio/mp4";
        public static final String AUDIO_3GPP = "audio/3gpp";
        public static final String AUDIO_L16 = "audio/L16";
        public static final String AUDIO_MSWMA = "audio/x-ms-wma";

        public static final String IMAGE_JPEG = "image/jpeg";
        public static final String IMAGE_PNG = "image/png";
        public static final String IMAGE_GIF = "image/gif";
        public static final String IMAGE_MSBMP = "image/x-ms-bmp";
        public static final String IMAGE_BMP = "image/bmp";

        public static final String VIDEO_MP4 = "video/mp4";
        public static final String VIDEO_3GPP = "video/3gpp";
        public static final String VIDEO_MSWMV = "video/x-ms-wmv";
    }

    /**
     * These are passed as the ci argument of generateProtocolInfo, so they end up as the
     * DLNA.ORG_CI value. "1" is used for the added smaller JPEG profiles and for the JPEG
     * alternative of other image types; "0" marks the file as it is.
     */
    public static final String BOOLEAN_TRUE = "1";
    public static final String BOOLEAN_FALSE = "0";

    private static final String HTTP_GET = "http-get";
    private static final String PN_PARAM = "DLNA.ORG_PN=";
    private static final String OP_PARAM = "DLNA.ORG_OP=";
    private static final String CI_PARAM = "DLNA.ORG_CI=";
    private static final String FLAGS_PARAM = "DLNA.ORG_FLAGS=";
    private static final String FLAGS_PARAM_RESERVED_DATA = "000000000000000000000000";
    private static final String OP_PARAM_DELIM = ";";
    private static final String CI_PARAM_DELIM = ";";
    private static final String FLAGS_PARAM_DELIM = ";";

    /**
     * Joins four colon-separated fields: transport, network, MIME type and DLNA parameters.
     * Example: type "audio/mpeg", subType "MP3" and ci "0" give
     * "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0". type must not be null,
     * because it is dereferenced by equalsIgnoreCase below.
     */
    public static String generateProtocolInfo(String type, String subType, String ci) {
        StringBuffer protoInfoBuf = new StringBuffer();
        protoInfoBuf.append(HTTP_GET);
        protoInfoBuf.append(":");
        protoInfoBuf.append("*");
        protoInfoBuf.append(":");
        protoInfoBuf.append(type);
        protoInfoBuf.append(":");
        // With a null or empty subType the PN parameter is left out, so the parameters start with
        // DLNA.ORG_OP.
        if (null != subType && subType.length() > 0) {
            protoInfoBuf.append(PN_PARAM);
            protoInfoBuf.append(subType);
            protoInfoBuf.append(";");
        }
        // Only audio/L16, matched without regard to case, gets OP=00; every other type gets 01.
        if (type.equalsIgnoreCase(MIME_TYPE.AUDIO_L16)) {
            protoInfoBuf.append(OP_PARAM);
            protoInfoBuf.append("00");
        } else {
            protoInfoBuf.append(OP_PARAM);
            protoInfoBuf.append("01");
        }
        protoInfoBuf.append(OP_PARAM_DELIM);
        // A null or empty ci falls back to CI=0.
        if (ci != null && ci.length() > 0) {
            protoInfoBuf.append(CI_PARAM);
            protoInfoBuf.append(ci);
        } else {
            protoInfoBuf.append(CI_PARAM);
            protoInfoBuf.append("0");
        }
        return protoInfoBuf.toString();
    }

    /**
     * Returns an empty list when the MIME type is null or is not audio, video or image. Audio is
     * tested first, so "application/vnd.ms-wpl", which isAudio accepts, takes the audio branch.
     * Audio and video always produce exactly one entry, with no resolution.
     */
    public static List<ResAttrs> generateResAttrsList(String filePath, String mimeType) {
        ArrayList<ResAttrs> resAttrsList = new ArrayList<ResAttrs>();
        if (isAudio(mimeType)) {
            ResAttrs resAttrs;
            if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_MP3)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, AUDIO_FORMAT_PROFILE.MP3, ResUtil.BOOLEAN_FALSE), null);
            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_MP4)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, AUDIO_FORMAT_PROFILE.AAC_ISO_320, ResUtil.BOOLEAN_FALSE), null);
            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_3GPP)) {
                // audio/3gpp is given the same AAC_ISO_320 profile as audio/mp4.
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, AUDIO_FORMAT_PROFILE.AAC_ISO_320, ResUtil.BOOLEAN_FALSE), null);
            } else {
                // Other audio types get an entry with no PN parameter.
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, null, ResUtil.BOOLEAN_FALSE), null);
            }
            resAttrsList.add(resAttrs);
        } else if (isVideo(mimeType)) {
            ResAttrs resAttrs;
            if (mimeType.equalsIgnoreCase(MIME_TYPE.VIDEO_MP4)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, AV_FORMAT_PROFILE.AVC_MP4_BL_CIF15_AAC_520, ResUtil.BOOLEAN_FALSE), null);
            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.VIDEO_3GPP)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, AV_FORMAT_PROFILE.AVC_MP4_BL_CIF15_AAC_520, ResUtil.BOOLEAN_FALSE), null);
            } else {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, null, ResUtil.BOOLEAN_FALSE), null);
            }
            resAttrsList.add(resAttrs);
        } else if (isImage(mimeType)) {
            if (mimeType.equalsIgnoreCase(MIME_TYPE.IMAGE_JPEG)) {
                // Only the bounds are decoded, and both sizes stay -1 when the path is null or the
                // file can't be read.
                BitmapFactory.Options options = getImageInfo(filePath);
                // Both sizes must be negative to take this branch; the resolution is then "-1x-1"
                // and no PN is set. If only one size is negative, the other size alone decides the
                // tier below.
                if(options.outWidth < 0 && options.outHeight < 0){
                	resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, null, ResUtil.BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight)));
                	Log.w(TAG, "outWidth and outHeight are negative values...");
                } else if (options.outWidth <= 640 && options.outHeight <= 480) {
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_SM, ResUtil.BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight)));
                } else if (options.outWidth <= 1024 && options.outHeight <= 768) {
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_MED, ResUtil.BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight)));
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_SM, ResUtil.BOOLEAN_TRUE), null));
                } else if (options.outWidth <= 4096 && options.outHeight <= 4096) {
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_LRG, ResUtil.BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight)));
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_MED, ResUtil.BOOLEAN_TRUE), null));
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_SM, ResUtil.BOOLEAN_TRUE), null));
                } else {
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, null, ResUtil.BOOLEAN_FALSE), generateResolution(options.outWidth, options.outHeight)));
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_LRG, ResUtil.BOOLEAN_TRUE), null));
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_MED, ResUtil.BOOLEAN_TRUE), null));
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, IMAGE_FORMAT_PROFILE.JPEG_SM, ResUtil.BOOLEAN_TRUE), null));
                }
            } else {
                // A non-JPEG image is listed first under its own type, without a PN parameter.
                resAttrsList.add(new ResAttrs(generateProtocolInfo(mimeType, null, ResUtil.BOOLEAN_FALSE), null));
                // image/x-ms-bmp is also listed under the image/bmp type, so both spellings
                // appear.
                if (mimeType.equalsIgnoreCase(MIME_TYPE.IMAGE_MSBMP)) {
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(MIME_TYPE.IMAGE_BMP, null, ResUtil.BOOLEAN_FALSE), null));
                }
                // PNG, GIF, x-ms-bmp and vnd.wap.wbmp images are in the image list and get an
                // added image/jpeg entry with CI=1; other image types do not.
                if (isSupportedImage(mimeType)) {
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(MIME_TYPE.IMAGE_JPEG, null, ResUtil.BOOLEAN_TRUE), null));
                }
            }
        }
        return resAttrsList;
    }

    /**
     * Formats the size as "WxH", for example 1024 and 768 give "1024x768". Negative values are
     * printed as they are, giving "-1x-1".
     */
    private static String generateResolution(int width, int height) {
        return new StringBuilder(String.valueOf(width)).append("x").append(
                String.valueOf(height)).toString();
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without building a
     * bitmap. The -1 presets make sure a null path leaves a value that the caller's negative check
     * catches.
     */
    private static BitmapFactory.Options getImageInfo(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.outWidth = -1;
        options.outHeight = -1;
        if (filePath != null) {
            BitmapFactory.decodeFile(filePath, options);
        }
        return options;
    }

    /**
     * Null returns false. The type is lowercased with the default locale and matched on the
     * "audio" prefix, so any string that begins with "audio" passes. Two application types are
     * also accepted as audio.
     */
    public static final boolean isAudio(String mimeType) {
        return mimeType!= null && (mimeType.toLowerCase(Locale.getDefault()).startsWith("audio")
                || mimeType.toLowerCase(Locale.getDefault()).equalsIgnoreCase("application/ogg") || mimeType.toLowerCase(
                Locale.getDefault()).equalsIgnoreCase("application/vnd.ms-wpl"));
    }

    /**
     * Prefix test only, so every "image..." type counts, including ones with no playable entry in
     * the list.
     */
    public static final boolean isImage(String mimeType) {
        return mimeType!= null && mimeType.toLowerCase(Locale.getDefault()).startsWith("image");
    }

    /**
     * Needs both the category check and an exact match against a list whose entries are all
     * lowercase, so "Audio/MPEG" also matches.
     */
    public static final boolean isSupportedAudio(String mimeType) {
        return isAudio(mimeType) && AUDIO_PLAYABLE_MIME_TYPE_LIST.contains(mimeType.toLowerCase(Locale.getDefault()));
    }

    public static final boolean isSupportedImage(String mimeType) {
        return isImage(mimeType) && IMAGE_PLAYABLE_MIME_TYPE_LIST.contains(mimeType.toLowerCase(Locale.getDefault()));
    }

    public static final boolean isSupportedVideo(String mimeType) {
        return isVideo(mimeType) && VIDEO_PLAYABLE_MIME_TYPE_LIST.contains(mimeType.toLowerCase(Locale.getDefault()));
    }

    public static final boolean isVideo(String mimeType) {
        return mimeType!= null && mimeType.toLowerCase(Locale.getDefault()).startsWith("video");
    }

    /**
     * Filled once in the static block, and only read after that by the isSupported checks through
     * linear contains lookups.
     */
    private static final List<String> AUDIO_PLAYABLE_MIME_TYPE_LIST;
    private static final List<String> VIDEO_PLAYABLE_MIME_TYPE_LIST;
    private static final List<String> IMAGE_PLAYABLE_MIME_TYPE_LIST;

    /**
     * Log tag used for the warning about negative image sizes.
     */
    private static final String TAG = "Huey";

    static {
        // The class is set up on first use, so this block runs before any isSupported check can
        // read the lists.
        AUDIO_PLAYABLE_MIME_TYPE_LIST = new ArrayList<String>();
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/mpeg"); // MP3
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/mp4"); // AAC
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/3gpp"); // AAC, AMR
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/wav"); // PCM
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-ms-wma"); // WMA
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/amr"); // AMR
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/amr-wb"); // AMR
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("application/ogg"); // OGG, OGA
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/aac"); // AAC
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/midi"); // MIDI
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/sp_midi"); // SP-MIDI
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/imelody"); // IMELODY
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-mpegurl"); // M3U
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-scpls"); // PLS
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("application/vnd.ms-wpl"); // WPL

        VIDEO_PLAYABLE_MIME_TYPE_LIST = new ArrayList<String>();
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/mp4"); // MP4
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/3gpp"); // 3GP
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/x-ms-wmv"); // WMV
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/vnd.sony.mnv"); // MNV
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/3gpp2"); // 3G2
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/x-ms-asf"); // ASF
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("application/vnd.ms-wpl"); // WPL

        IMAGE_PLAYABLE_MIME_TYPE_LIST = new ArrayList<String>();
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/jpeg");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/png");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/gif");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/x-ms-bmp");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/vnd.wap.wbmp");
    }
}
