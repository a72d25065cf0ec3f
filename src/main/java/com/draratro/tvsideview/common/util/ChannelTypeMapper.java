package com.draratro.tvsideview.common.util;

import android.text.TextUtils;

import com.draratro.txp.data.NetworkType;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannelTypeMapper {

    public final static String TAG = "b";

    public static String buildIsdbUri(int n1, int n2, int n3) {
        return "isdb://" + String.valueOf(n1) + "." + String.valueOf(n2) + "." + String.valueOf(n3) + "/";
    }

    public static String toTvUri(String isdbUri) {
        Matcher matcher = Pattern.compile("([^:]*)://([^/]*)/([^\b]*)").matcher(isdbUri);

        if (matcher.find()) {
            return "tv:" + matcher.group(1) + "?trip=" + matcher.group(2) + "&srvName=" + matcher.group(3);
        }

        return null;
    }

    public static String toChannelCode(NetworkType networkType) {
        if (networkType == null) {
            return "";
        }

        switch (networkType) {
            case Digital:
                return "TERR";
            case BS:
                return "BS";
            case CS:
                return "CS";
            case BS4K:
                return "BS4K";
        }

        return "";
    }

    /**
     * Codes other than the six listed give null, including 10, which typeToUri does accept.
     */
    public static String toTypeName(int channelType) {
        switch (channelType) {
            case 2:
                return "TERR";
            case 3:
                return "BS";
            case 4:
                return "CS";
            case 5:
                return "SKP";
            case 23:
                return "BS4K";
            case 24:
                return "CS4K";
        }

        return null;
    }

    /**
     * Uses the same codes as toTypeName plus 10; unknown codes give an empty string, not null.
     */
    public static String typeToUri(int channelType) {
        switch (channelType) {
            case 2:
                return "tv:isdbt";
            case 3:
                return "tv:isdbbs";
            case 4:
                return "tv:isdbcs";
            case 5:
                return "tv:dvbsj";
            case 23:
                return "tv:isdbbs4k8k";
            case 24:
                return "tv:isdbcs4k8k";
            case 10:
                return "iptv:auHikari";
        }

        return "";
    }

    public static String uriToTypeName(String channelUri) {
        if (TextUtils.isEmpty(channelUri)) {
            return null;
        }

        switch (channelUri) {
            case "tv:isdbt":
                return "TERR";
            case "tv:isdbbs":
                return "BS";
            case "tv:isdbcs":
                return "CS";
            case "tv:dvbsj":
                return "SKP";
            // The "4k8k" and "s3" spellings both collapse to one 4K name, so this cannot be
            // reversed one-to-one; nameToUri gives back the "4k8k" form.
            case "tv:isdbbs4k8k":
            case "tv:isdbs3bs":
                return "BS4K";
            case "tv:isdbcs4k8k":
            case "tv:isdbs3cs":
                return "CS4K";
        }

        return null;
    }

    public static boolean isCableOrAntenna(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        return uri.equals("tv:cable") || uri.equals("tv:antenna");
    }

    public static boolean isIsdbUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        switch (uri) {
            case "tv:isdbbs":
            case "tv:isdbcs":
            case "tv:isdbs3bs":
            case "tv:isdbs3cs":
            case "tv:isdbt":
            case "tv:dvbsj":
            case "tv:isdbbs4k8k":
            case "tv:isdbcs4k8k":
                return true;
        }

        return false;
    }

    public static boolean isDvbUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        switch (uri) {
            case "tv:dvbc":
            case "tv:dvbs":
            case "tv:dvbt":
                return true;
        }

        return false;
    }

    /**
     * Null and any unrecognised name, including "CS4K" and "SKP", fall back to NetworkType.All
     * instead of failing.
     */
    public static NetworkType nameToNetworkType(String name) {
        if (name == null) {
            return NetworkType.All;
        }

        switch (name) {
            case "TERR":
                return NetworkType.Digital;
            case "BS":
                return NetworkType.BS;
            case "CS":
                return NetworkType.CS;
            case "BS4K":
                return NetworkType.BS4K;
        }

        return NetworkType.All;
    }

    /**
     * Returns true whenever uri starts with "isdb", even when nothing is appended because the host
     * part does not split into exactly three pieces. Callers should therefore check how many
     * entries were added; a null uri throws NullPointerException.
     */
    public static boolean parseIsdbUri(String uri, List<String> results) {
        if (!uri.startsWith("isdb")) {
            return false;
        }

        // uri: isdb://0.1.0/
        uri = uri.substring(uri.indexOf("://") + 3, uri.length() - 1);
        String[] n = uri.split("\\.");
        if (n != null && 3 == n.length) {
            results.add(n[0]);
            results.add(n[1]);
            results.add(n[2]);
        }

        return true;
    }

    public static boolean isIsdbGt(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        switch (uri) {
            case "tv:isdbgt":
                return true;
        }

        return false;
    }

    /**
     * Maps names back to the new-style URIs and adds "AU_IP_BROADCAST"; null, empty or unknown
     * names give an empty string.
     */
    public static String nameToUri(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        switch (name) {
            case "TERR":
                return "tv:isdbt";
            case "BS":
                return "tv:isdbbs";
            case "CS":
                return "tv:isdbcs";
            case "BS4K":
                return "tv:isdbbs4k8k";
            case "CS4K":
                return "tv:isdbcs4k8k";
            case "SKP":
                return "tv:dvbsj";
            case "AU_IP_BROADCAST":
                return "iptv:auHikari";
        }

        return "";
    }
}
