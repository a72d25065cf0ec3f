/*
 * Chooses Android layout resource ids for remote-control screens from a device record. Most
 * lookups build a layout name from a prefix, a remote profile or region and an optional button
 * suffix, then resolve it with Resources.getIdentifier. When that returns 0, they fall back to a
 * fixed layout. The branch taken depends on the device's major type, whether it is a demo device,
 * and, for core TVs, whether isCoreTvV3Plus holds. The freepad, full-remote and label lookups
 * return a fallback id for a null device, while getRemoteDefaultId returns 0 for one.
 */
package app.remote;

import android.content.Context;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.unr.DtvRegionCodes;
import com.draratro.util.Strings;

import java.util.Locale;
import java.util.Objects;

public class RemoteLayoutResolver {

    /**
     * リモコンのレイアウト XML ファイルに共通で付与されるプレフィックス
     */
    public static final String FREEPAD_PREFIX = "remote_freepad_";
    /**
     * Prefix of full-remote layout names. It is followed by a profile or region and a button
     * suffix such as _dpad.
     */
    public static final String FULL_PREFIX = "remote_full_";

    /**
     * 区分コードからリモコンプロファイルを取得する。
     *
     * @param areaCode 区分コード
     * @return リモコンプロファイル
     */
    public static String getRemoteProfile(String areaCode) {
        // Starts from bdb_a, which is returned for null and for any code in neither list. Matching
        // is exact and case-sensitive: RM-ADP093W gives bdv_p, and RM-ADP101 gives bdv_j.
        String profile = "bdb_a";
        if (areaCode == null) {
            return profile;
        } else if (areaCode.equals("RM-ADP058") ||
                areaCode.equals("RM-ADP060") ||
                areaCode.equals("RM-ADP071") ||
                areaCode.equals("RM-ADP074") ||
                areaCode.equals("RM-ADP075") ||
                areaCode.equals("RM-ADP077") ||
                areaCode.equals("RM-ADP090") ||
                areaCode.equals("RM-ADP091") ||
                areaCode.equals("RM-ADP093") ||
                areaCode.equals("RM-ADP093W") ||
                areaCode.equals("RM-ADP095") ||
                areaCode.equals("RM-ADP095W")) {
            profile = "bdv_p";
        } else if (areaCode.equals("RM-ADP099W") || areaCode.equals("RM-ADP101")) {
            profile = "bdv_j";
        }
        return profile;
    }

    /**
     * リソース名から ID を取得する。
     *
     * @param context    コンテキスト
     * @param deviceInfo デバイス情報
     * @param prefix     プレフィックス
     * @param katagaki   リソース名の接尾辞 (_dpad, _media, _tenkey など)
     * @return リソース ID
     */
    public static int getLayoutId(Context context, DeviceRecord deviceInfo, String prefix, String katagaki) {
        // The name is prefix plus remote type plus katagaki, passed through
        // Strings.toLowerCaseEngCheck, and then every hyphen becomes an underscore. V3+ core TVs
        // use the region's DTV remote type, while other devices map their area through
        // DtvRegionCodes.
        String layoutName;
        if (isCoreTvV3Plus(deviceInfo)) {
            String dtvRemoteType = deviceInfo.getRegion().getDtvRemoteType();
            // For v3+ only, a _dtv_ segment is renamed. For example, a converted name
            // remote_full_dtv_jp_dpad becomes remote_full_androidtv_jp_dpad. replaceAll takes
            // regexes, but - and _dtv_ have no special meaning in one.
            layoutName = Strings.toLowerCaseEngCheck(prefix + dtvRemoteType + katagaki)
                    .replaceAll("-", "_")
                    .replaceAll("_dtv_", "_androidtv_");
        } else {
            layoutName = Strings.toLowerCaseEngCheck(prefix + DtvRegionCodes.getDtvRegion(deviceInfo.getArea())
                    + katagaki).replaceAll("-", "_");
        }
        // getIdentifier returns 0 when no layout of that name exists, and every caller treats 0 as
        // not found.
        int idHash = context.getResources().getIdentifier(layoutName,
                "layout", context.getPackageName());
        return idHash;
    }

    /**
     * True only for CORETV records whose generation, before the first dot, is an integer of at
     * least 3: 3.1 and 10 pass, 2.9 fails, and a null generation is false. A non-numeric leading
     * part makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean isCoreTvV3Plus(DeviceRecord deviceInfo) {
        String generation = deviceInfo.getGeneration();
        return MajorDeviceType.CORETV.equals(deviceInfo.getDeviceType().getMajorType())
                && (generation != null
                && 3 <= Integer.parseInt(generation.split("\\.")[0]));
    }

    /**
     * Freepad リモコンレイアウトを id で取得
     *
     * @param context    コンテキスト
     * @param deviceInfo デバイス情報
     * @return Freepad リモコンレイアウトの id
     */
    public static int getFreepadLayoutId(Context context, DeviceRecord deviceInfo) {
        // Zero means no layout has been chosen yet. The final check turns it into layout4 for a
        // null device and for major types with no branch here.
        int freepadLayoutId = 0;
        if (deviceInfo != null) {

            if (deviceInfo.isDemoDevice()) {
                // Demo devices get layout4 whatever their type.
                return R.layout.remote_layout_resolver_layout4;
            } else {

                DeviceType deviceType = deviceInfo.getDeviceType();
                Objects.toString(deviceType.getMajorType());
                deviceType.getValue();

                if (MajorDeviceType.CORETV.equals(deviceType.getMajorType())) {
                    // With an empty suffix, the generated name is just the freepad prefix plus the
                    // region's remote type.
                    freepadLayoutId = getLayoutId(context, deviceInfo, FREEPAD_PREFIX, "");
                    if (freepadLayoutId == 0) {
                        // No generated layout exists: v3+ core TVs fall back to layout1 and older
                        // ones to layout4.
                        if (isCoreTvV3Plus(deviceInfo)) {
                            freepadLayoutId = R.layout.remote_layout_resolver_layout1;
                        } else {
                            freepadLayoutId = R.layout.remote_layout_resolver_layout4;
                        }
                    }
                } else if (MajorDeviceType.NETBOX.equals(deviceType.getMajorType())) {
                    freepadLayoutId = R.layout.remote_layout_resolver_layout5;
                } else if (MajorDeviceType.BDP.equals(deviceType.getMajorType())) {
                    // The last character of the converted sub remote type picks the BDP profile,
                    // checked in the order p, c, j. Any other ending, or null, gives bdp_a. For
                    // example, a value ending in j looks up remote_freepad_bdp_j.
                    String area = deviceInfo.getSubRemoteType();
                    if (area != null) {
                        if (Strings.toLowerCaseEngCheck(area).endsWith("p")) {
                            area = "bdp_p";
                        } else if (Strings.toLowerCaseEngCheck(area).endsWith("c")) {
                            area = "bdp_c";
                        } else if (Strings.toLowerCaseEngCheck(area).endsWith("j")) {
                            area = "bdp_j";
                        } else {
                            area = "bdp_a";
                        }
                    } else {
                        area = "bdp_a";
                    }
                    int idHash = context.getResources().getIdentifier(FREEPAD_PREFIX + area,
                            "layout", context.getPackageName());

                    // exist layout ?
                    if (idHash == 0) {
                        // No layout of that name exists, so the fixed BDP freepad is used.
                        freepadLayoutId = R.layout.remote_layout_resolver_layout2;
                    } else {
                        freepadLayoutId = idHash;
                    }
                } else if (MajorDeviceType.BDV.equals(deviceType.getMajorType())) {
                    // The profile comes from getRemoteProfile, so only bdb_a, bdv_p or bdv_j can
                    // be looked up, for example remote_freepad_bdv_p.
                    String remoteProfile = getRemoteProfile(deviceInfo.getSubRemoteType());
                    int idHash = context.getResources().getIdentifier(FREEPAD_PREFIX + remoteProfile,
                            "layout", context.getPackageName());

                    // exist layout ?
                    if (idHash == 0) {
                        freepadLayoutId = R.layout.remote_layout_resolver_layout3;
                    } else {
                        freepadLayoutId = idHash;
                    }
                } else if (MajorDeviceType.STR.equals(deviceType.getMajorType())) {
                    // STR devices always get a fixed freepad. Unlisted major types leave the id at
                    // 0.
                    freepadLayoutId = R.layout.remote_layout_resolver_layout6;
                }
            }
        }

        if (freepadLayoutId == 0) {
            freepadLayoutId = R.layout.remote_layout_resolver_layout4;
        }
        return freepadLayoutId;
    }

    /**
     * フルリモコンのレイアウトを id で取得
     *
     * @param context    コンテキスト
     * @param deviceInfo デバイス情報
     * @param buttonId   レイアウト名の接尾辞 (_dpad, _tenkey, _media)
     * @return フルリモコンのレイアウトの id
     */
    public static int getFullRemoteButtonId(Context context, DeviceRecord deviceInfo, String buttonId) {

        // Zero until a lookup succeeds. The fixed fallbacks know only the suffixes _dpad, _tenkey
        // and _media, and any other suffix ends in the shared fallback at the bottom.
        int auttonIdHash = 0;

        if (deviceInfo != null) {
            // デモデバイスの場合
            if (deviceInfo.isDemoDevice()) {
                // Demo devices use the same set as the final fallback: dpad 26, tenkey 28, media
                // 27, and 26 for any other suffix.
                if ("_dpad".equals(buttonId)) {
                    auttonIdHash = R.layout.remote_layout_resolver_layout26;
                } else if ("_tenkey".equals(buttonId)) {
                    auttonIdHash = R.layout.remote_layout_resolver_layout28;
                } else if ("_media".equals(buttonId)) {
                    auttonIdHash = R.layout.remote_layout_resolver_layout27;
                } else {
                    auttonIdHash = R.layout.remote_layout_resolver_layout26;
                }
                return auttonIdHash;
            }
            DeviceType deviceType = deviceInfo.getDeviceType();

            if (MajorDeviceType.CORETV.equals(deviceType.getMajorType())) {
                // A layout generated from the region wins for any suffix. Fixed layouts apply only
                // when none exists.
                auttonIdHash = getLayoutId(context, deviceInfo, FULL_PREFIX, buttonId);
                if (auttonIdHash != 0) {
                    return auttonIdHash;
                }

                // Only v3+ core TVs have fixed layouts (7, 9 and 8). Older core TVs, and unknown
                // suffixes, drop through to the final fallback.
                if (isCoreTvV3Plus(deviceInfo)) {
                    if ("_dpad".equals(buttonId)) {
                        return R.layout.remote_layout_resolver_layout7;
                    } else if ("_tenkey".equals(buttonId)) {
                        return R.layout.remote_layout_resolver_layout9;
                    } else if ("_media".equals(buttonId)) {
                        return R.layout.remote_layout_resolver_layout8;
                    }
                }

            } else if (MajorDeviceType.NETBOX.equals(deviceType.getMajorType())) {
                // NETBOX devices always use the fixed set 29, 31, 30. An unknown suffix drops
                // through.
                if ("_dpad".equals(buttonId)) {
                    return R.layout.remote_layout_resolver_layout29;
                } else if ("_tenkey".equals(buttonId)) {
                    return R.layout.remote_layout_resolver_layout31;
                } else if ("_media".equals(buttonId)) {
                    return R.layout.remote_layout_resolver_layout30;
                }
            } else if (MajorDeviceType.BDP.equals(deviceType.getMajorType())) {
                // Same p, c, j ending rule as the freepad lookup. For example, a value ending in c
                // with _tenkey looks up remote_full_bdp_c_tenkey.
                String area = deviceInfo.getSubRemoteType();
                if (area != null) {
                    if (Strings.toLowerCaseEngCheck(area).endsWith("p")) {
                        area = "bdp_p";
                    } else if (Strings.toLowerCaseEngCheck(area).endsWith("c")) {
                        area = "bdp_c";
                    } else if (Strings.toLowerCaseEngCheck(area).endsWith("j")) {
                        area = "bdp_j";
                    } else {
                        area = "bdp_a";
                    }
                } else {
                    area = "bdp_a";
                }
                auttonIdHash = context.getResources().getIdentifier(FULL_PREFIX + area + buttonId,
                        "layout", context.getPackageName());

                // exist layout ?
                if (auttonIdHash == 0) {
                    // get layout for another device.
                    if ("_dpad".equals(buttonId)) {
                        // The generated BDP layout is missing, so the fixed set 10, 12, 11 is used
                        // by suffix. Other suffixes reach the final fallback.
                        return R.layout.remote_layout_resolver_layout10;
                    } else if ("_tenkey".equals(buttonId)) {
                        return R.layout.remote_layout_resolver_layout12;
                    } else if ("_media".equals(buttonId)) {
                        return R.layout.remote_layout_resolver_layout11;
                    }
                } else {
                    return auttonIdHash;
                }
            } else if (MajorDeviceType.BDV.equals(deviceType.getMajorType())) {
                // Profile via getRemoteProfile. For example, a null sub remote type with _dpad
                // looks up remote_full_bdb_a_dpad.
                String remoteProfile = getRemoteProfile(deviceInfo.getSubRemoteType());
                auttonIdHash = context.getResources().getIdentifier(FULL_PREFIX + remoteProfile + buttonId,
                        "layout", context.getPackageName());

                // exist layout ?
                if (auttonIdHash == 0) {
                    // get layout for another device.
                    if ("_dpad".equals(buttonId)) {
                        // The generated BDV layout is missing, so the fixed set 23, 25, 24 is used
                        // by suffix.
                        return R.layout.remote_layout_resolver_layout23;
                    } else if ("_tenkey".equals(buttonId)) {
                        return R.layout.remote_layout_resolver_layout25;
                    } else if ("_media".equals(buttonId)) {
                        return R.layout.remote_layout_resolver_layout24;
                    }
                } else {
                    return auttonIdHash;
                }
            } else if (MajorDeviceType.STR.equals(deviceType.getMajorType())) {
                if ("_dpad".equals(buttonId)) {
                    // STR devices use the fixed set 32, 34, 33.
                    return R.layout.remote_layout_resolver_layout32;
                } else if ("_tenkey".equals(buttonId)) {
                    return R.layout.remote_layout_resolver_layout34;
                } else if ("_media".equals(buttonId)) {
                    return R.layout.remote_layout_resolver_layout33;
                }
            } else if (MajorDeviceType.BDR.equals(deviceType.getMajorType())) {
                // BDR layouts depend on the exact device type. BDR12G and BDR13_7G share one set,
                // and BDR15G and BDR17G share another. Those pairs and the generic BDR set use
                // layout21 for _media, while BDR10G uses layout14.
                switch (deviceInfo.getDeviceType()) {
                    case BDR10G: {
                        if ("_dpad".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout13;
                        } else if ("_tenkey".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout15;
                        } else if ("_media".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout14;
                        }
                        break;
                    }
                    case BDR12G:
                    case BDR13_7G: {
                        if ("_dpad".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout16;
                        } else if ("_tenkey".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout17;
                        } else if ("_media".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout21;
                        }
                        break;
                    }
                    case BDR15G:
                    case BDR17G: {
                        if ("_dpad".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout18;
                        } else if ("_tenkey".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout19;
                        } else if ("_media".equals(buttonId)) {
                            return R.layout.remote_layout_resolver_layout21;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // get layout for another device.
                if ("_dpad".equals(buttonId)) {
                    // Reached by other BDR types and by unknown suffixes from the cases above. An
                    // unknown suffix matches nothing here either and ends in the final fallback.
                    return R.layout.remote_layout_resolver_layout20;
                } else if ("_tenkey".equals(buttonId)) {
                    return R.layout.remote_layout_resolver_layout22;
                } else if ("_media".equals(buttonId)) {
                    return R.layout.remote_layout_resolver_layout21;
                }
            }
        }

        if (auttonIdHash != 0) {
            return auttonIdHash;
        }

        // get layout for another device.
        if ("_dpad".equals(buttonId)) {
            // Reached for a null device, an unmatched major type, or a suffix no earlier branch
            // handled. It maps suffixes as for demo devices.
            return R.layout.remote_layout_resolver_layout26;
        } else if ("_tenkey".equals(buttonId)) {
            return R.layout.remote_layout_resolver_layout28;
        } else if ("_media".equals(buttonId)) {
            return R.layout.remote_layout_resolver_layout27;
        }

        return R.layout.remote_layout_resolver_layout26;
    }

    /**
     * デバイスに対応するリモコンのレイアウト id を取得
     *
     * @param deviceInfo デバイス情報
     * @return レイアウトの id
     */
    public static int getRemoteLabelId(DeviceRecord deviceInfo) {

        // remote_label_id is the result for null and demo devices, unlisted regions and profiles,
        // and major types without a case.
        int remoteLabelId = R.layout.remote_label_id;

        if (deviceInfo != null) {
            if (deviceInfo.isDemoDevice()) {
                return remoteLabelId;
            }
            MajorDeviceType majorType = deviceInfo.getDeviceType().getMajorType();

            String area = deviceInfo.getSubRemoteType();
            switch (majorType) {
                case CORETV:
                    if (isCoreTvV3Plus(deviceInfo)) {
                        // V3+ core TVs use the region's DTV remote type: JP gives 37, TW 38, CH
                        // 35, and anything else, KR included, gives 36.
                        String dtvRemoteType = deviceInfo.getRegion().getDtvRemoteType();
                        if ("DTV_JP".equals(dtvRemoteType)) {
                            return R.layout.remote_layout_resolver_layout37;
                        }
                        if ("DTV_TW".equals(dtvRemoteType)) {
                            return R.layout.remote_layout_resolver_layout38;
                        }
                        if ("DTV_CH".equals(dtvRemoteType)) {
                            return R.layout.remote_layout_resolver_layout35;
                        }
                        return R.layout.remote_layout_resolver_layout36;
                    }
                    // Older core TVs map the area through DtvRegionCodes. DTV_JP gives layout45,
                    // the same label as Japanese BDP and BDV profiles.
                    String dtvArea = DtvRegionCodes.getDtvRegion(deviceInfo.getArea());
                    if ("DTV_JP".equals(dtvArea)) {
                        remoteLabelId = R.layout.remote_layout_resolver_layout45;
                    } else if ("DTV_KR".equals(dtvArea)) {
                        remoteLabelId = R.layout.remote_layout_resolver_layout43;
                    } else if ("DTV_TW".equals(dtvArea)) {
                        remoteLabelId = R.layout.remote_layout_resolver_layout44;
                    } else if ("DTV_CH".equals(dtvArea)) {
                        remoteLabelId = R.layout.remote_layout_resolver_layout42;
                    }
                    break;
                case BDP:
                    // Only the endings c and j change the label. A p ending and other endings keep
                    // the default.
                    if (Strings.toLowerCaseEngCheck(area).endsWith("c")) {
                        remoteLabelId = R.layout.remote_layout_resolver_layout39;
                    } else if (Strings.toLowerCaseEngCheck(area).endsWith("j")) {
                        remoteLabelId = R.layout.remote_layout_resolver_layout45;
                    }
                    break;
                case BDV:
                    // Only bdv_j ends in j, so for example sub remote type RM-ADP099W gives
                    // layout45.
                    String profile = getRemoteProfile(area);
                    if (Strings.toLowerCaseEngCheck(profile).endsWith("j")) {
                        remoteLabelId = R.layout.remote_layout_resolver_layout45;
                    }
                    break;
                case BDR:
                    // Locale.equals needs an exact match with Locale.JAPAN (ja_JP), so a default
                    // locale of plain ja gets layout40.
                    if (Locale.JAPAN.equals(Locale.getDefault())) {
                        remoteLabelId = R.layout.remote_layout_resolver_layout41;
                    } else {
                        remoteLabelId = R.layout.remote_layout_resolver_layout40;
                    }
                    break;
                default:
                    break;
            }
        }
        return remoteLabelId;
    }


    public static int getRemoteDefaultId(Context context, DeviceRecord deviceInfo) {
        // A missing context or device gives 0. Any other input gets layout46 whatever the device.
        if ((context == null) || (deviceInfo == null)) {
            return 0;
        }
        return R.layout.remote_layout_resolver_layout46;
    }

}
