/*
 * Maps DeviceType values to category constants that carry a string id, and turns a DeviceRecord
 * into device_category_id and device_category_name values. Both getDeviceCategoryId and
 * getDeviceCategoryName find the category through getCategory and then apply model-description
 * special cases. The isBdr predicates decide which recorder models get a name other than the
 * constant's own. When a category's id is the deprecated marker, getDeviceCategoryId falls back to
 * getDeviceCategoryName, so the two methods must stay consistent.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

/**
 * デバイスカテゴリ
 */
public enum DeviceCategory {
    /**
     * Ids follow a visible pattern: an UNDEFINED_ family member takes a whole number, and its
     * models take that number plus a decimal suffix. For example, UNDEFINED_BDP is 6 and BDP7G is
     * 6.4.
     */
    UNDEFINED(DeviceType.UNDEFINED, "1"),

    DEMO(DeviceType.DEMO, "2"),

    UNDEFINED_BRAVIA(DeviceType.UNDEFINED_BRAVIA, "3"),
    BRAVIA2011(DeviceType.BRAVIA2011, "3.1"),
    BRAVIA2012(DeviceType.BRAVIA2012, "3.2"),
    BRAVIA2013(DeviceType.BRAVIA2013, "3.3"),
    BRAVIA2014(DeviceType.BRAVIA2014, "3.4"),
    BRAVIA2015(DeviceType.BRAVIA2015, "3.5"),
    /**
     * getDeviceCategoryId matches the literal deprecated_device_type_id exactly, and constants
     * carrying it report their name instead of a number as their id.
     */
    BRAVIA2016(DeviceType.BRAVIA2016, "deprecated_device_type_id"),
    BRAVIA2017(DeviceType.BRAVIA2017, "deprecated_device_type_id"),
    BRAVIA2024(DeviceType.BRAVIA2024, "deprecated_device_type_id"),

    UNDEFINED_STR(DeviceType.UNDEFINED_STR, "5"),
    STR_N102(DeviceType.STR_N102, "5.1"),

    UNDEFINED_BDP(DeviceType.UNDEFINED_BDP, "6"),
    BDP5G(DeviceType.BDP5G, "6.1"),
    BDP6G_A(DeviceType.BDP6G_A, "6.2"),
    BDP6G_BC1(DeviceType.BDP6G_BC1, "6.3"),
    BDP7G(DeviceType.BDP7G, "6.4"),
    BDP8G(DeviceType.BDP8G, "6.5"),
    BDP9G(DeviceType.BDP9G, "6.6"),
    BDP10G(DeviceType.BDP10G, "6.7"),
    BDP11G(DeviceType.BDP11G, "deprecated_device_type_id"),
    BDP12G(DeviceType.BDP12G, "deprecated_device_type_id"),

    UNDEFINED_BDV(DeviceType.UNDEFINED_BDV, "7"),
    BDV3G(DeviceType.BDV3G, "7.1"),
    BDV4G(DeviceType.BDV4G, "7.2"),
    BDV5G(DeviceType.BDV5G, "7.3"),
    BDV6G(DeviceType.BDV6G, "7.4"),
    BDV7G(DeviceType.BDV7G, "7.5"),

    UNDEFINED_NETBOX(DeviceType.UNDEFINED_NETBOX, "8"),
    NETBOX2010(DeviceType.NETBOX2010, "8.1"),
    NETBOX_2G(DeviceType.NETBOX_2G, "8.2"),

    UNDEFINED_VAIO_TV(DeviceType.UNDEFINED_VAIO_TV, "9"),
    VAIO_TV_WITH_TUNER(DeviceType.VAIO_TV_WITH_TUNER, "9.1"),
    VAIO_TV_WITHOUT_TUNER(DeviceType.VAIO_TV_WITHOUT_TUNER, "9.2"),

    IR(DeviceType.IR, "12"),

    UNDEFINED_BDR(DeviceType.UNDEFINED_BDR, "13"),
    BDR10G(DeviceType.BDR10G, "13.4"),
    BDR12G(DeviceType.BDR12G, "deprecated_device_type_id"),
    BDR15G(DeviceType.BDR15G, "deprecated_device_type_id"),
    BDR17G(DeviceType.BDR17G, "deprecated_device_type_id"),
    BDR13_7G(DeviceType.BDR13_7G, "deprecated_device_type_id"),

    UNDEFINED_NASNE(DeviceType.UNDEFINED_NASNE, "14"),
    NASNE(DeviceType.NASNE, "14.1"),

    ;

    /**
     * getCategory compares this by reference, and the first constant in declaration order with a
     * matching type wins.
     */
    final DeviceType mType;

    final String mId;

    private DeviceCategory(DeviceType type, String id) {
        mType = type;
        mId = id;
    }

    /** 取りうる種類をすべて取得する */
    public static DeviceCategory[] getAll() {
        // Written out by hand in declaration order; a new constant must also be added here.
        return new DeviceCategory[]{
                UNDEFINED,
                DEMO,
                UNDEFINED_BRAVIA,
                BRAVIA2011,
                BRAVIA2012,
                BRAVIA2013,
                BRAVIA2014,
                BRAVIA2015,
                BRAVIA2016,
                BRAVIA2017,
                BRAVIA2024,
                UNDEFINED_STR,
                STR_N102,
                UNDEFINED_BDP,
                BDP5G,
                BDP6G_A,
                BDP6G_BC1,
                BDP7G,
                BDP8G,
                BDP9G,
                BDP10G,
                BDP11G,
                BDP12G,
                UNDEFINED_BDV,
                BDV3G,
                BDV4G,
                BDV5G,
                BDV6G,
                BDV7G,
                UNDEFINED_NETBOX,
                NETBOX2010,
                NETBOX_2G,
                UNDEFINED_VAIO_TV,
                VAIO_TV_WITH_TUNER,
                VAIO_TV_WITHOUT_TUNER,
                IR,
                UNDEFINED_BDR,
                BDR10G,
                BDR12G,
                BDR15G,
                BDR17G,
                BDR13_7G,
                UNDEFINED_NASNE,
                NASNE
        };
    }

    /**
     * model description: BDZ-201910, BDZ-201911-A
     */
    public static boolean isBdr12g201910Model(DeviceCategory category, DeviceRecord device) {
        // A compareTo result of zero is an exact string match. The category test comes first and
        // short-circuits, so the device is only dereferenced when the category is BDR12G.
        return ((category == BDR12G) && (device.getModelDescription() != null)
                && (device.getModelDescription().compareTo("BDZ-201910") == 0 || device.getModelDescription()
                .compareTo("BDZ-201911-A") == 0));
    }

    /**
     * model description: BDZ-202104
     */
    public static boolean isBdr12g202104Model(DeviceCategory category, DeviceRecord device) {
        return ((category == BDR12G) && (device.getModelDescription() != null)
                && (device.getModelDescription().compareTo("BDZ-202104") == 0));
    }

    /**
     * model description: BDZ-202211
     */
    public static boolean isBdr137g202211Model(DeviceCategory category, DeviceRecord device) {
        return ((category == BDR13_7G) && (device.getModelDescription() != null)
                && (device.getModelDescription().compareTo("BDZ-202211") == 0));
    }

    /**
     * model description: BDZ-2017で始まる
     */
    public static boolean isBdr12g2017Model(DeviceCategory category, DeviceRecord device) {
        // Prefix match: any description starting with BDZ-2017 passes. None of the exact
        // descriptions tested by the other BDR12G predicates start with BDZ-2017 or BDZ-2018, so
        // these never overlap with them.
        return ((category == BDR12G) && (device.getModelDescription() != null)
                && (device.getModelDescription().startsWith("BDZ-2017")));
    }

    /**
     * model description: BDZ-2018で始まる
     */
    public static boolean isBdr12g2018Model(DeviceCategory category, DeviceRecord device) {
        return ((category == BDR12G) && (device.getModelDescription() != null)
                && (device.getModelDescription().startsWith("BDZ-2018")));
    }

    /**
     * model description: BDZ-201911
     */
    public static boolean isBdr15g201911Model(DeviceCategory category, DeviceRecord device) {
        return ((category == BDR15G) && (device.getModelDescription() != null)
                && (device.getModelDescription().compareTo("BDZ-201911") == 0));
    }

    /**
     * model description: BDZ-202105
     */
    public static boolean isBdr15g202105Model(DeviceCategory category, DeviceRecord device) {
        return ((category == BDR15G) && (device.getModelDescription() != null)
                && (device.getModelDescription().compareTo("BDZ-202105") == 0));
    }

    /**
     * Exact match on BDZ-202210 for BDR17G. getDeviceCategoryName maps it to BDR17G, the same
     * string the name fallback would give.
     */
    public static boolean isBdr17g202210Model(DeviceCategory category, DeviceRecord device) {
        return ((category == BDR17G) && (device.getModelDescription() != null)
                && (device.getModelDescription().compareTo("BDZ-202210") == 0));
    }

    /** 対応する {@link DeviceCategory} を返す。無ければ例外を投げる */
    public static DeviceCategory getCategory(DeviceType type) {
        // Linear scan of values(). A type that no constant holds, null included, reaches the
        // IllegalArgumentException below, and the callers here do not catch it.
        for (DeviceCategory e : values()) {
            if (e.mType == type) {
                return e;
            }
        }
        throw new IllegalArgumentException("Not defined corresponding device");
    }

    /**
     * DeviceRecordに対応する device_category_id の値を返す。
     *
     * @return 対応するdevice_category_idの値
     */
    public static String getDeviceCategoryId(final DeviceRecord device) {

        // 接続デバイスが存在しない場合
        if (null == device) {
            // A null device yields UNDEFINED's id, 1, without calling getCategory.
            return UNDEFINED.mId;
        }

        // An unmapped device type makes getCategory throw IllegalArgumentException out of this
        // method.
        final DeviceCategory category = getCategory(device.getDeviceType());

        //
        // 特殊対応開始
        //
        if (category == BDR10G && ("BDZ-201411").equals(device.getModelDescription())) {
            // Only the id is special here; getDeviceCategoryName returns BDR11G for the same
            // device. The literal sits on the left of equals, so a null description simply fails
            // the test.
            return "13.13";
        }
        //
        // 特殊対応終了
        //

        // 非推奨カテゴリ以外は固有IDを返す
        if (!"deprecated_device_type_id".equals(category.mId)) {
            // Example: BDP7G returns 6.4 and UNDEFINED_NASNE returns 14. Deprecated categories
            // fall through to the name: BDR12G with a description starting BDZ-2018 yields BDR14G,
            // and BRAVIA2016 yields BRAVIA2016.
            return category.mId;
        }

        // 非推奨カテゴリの場合は代替IDとしてカテゴリ名文字列を返す
        return getDeviceCategoryName(device);
    }

    /**
     * DeviceRecordに対応する device_category_name の値を返す。
     *
     * @return 対応するdevice_category_nameの値
     */
    public static String getDeviceCategoryName(final DeviceRecord device) {

        // 接続デバイスが存在しない場合
        if (null == device) {
            // A null device yields the name UNDEFINED.
            return UNDEFINED.name();
        }

        final DeviceCategory category = getCategory(device.getDeviceType());

        //
        // 特殊対応開始
        //
        if (category == BDR10G && ("BDZ-201411").equals(device.getModelDescription())) {
            // Each special case tests one category together with a description that no other case
            // accepts. At most one of these branches can match, so their order does not change the
            // result.
            return "BDR11G";
        }
        if (isBdr12g2017Model(category, device)) {
            return "BDR13G";
        }
        if (isBdr12g2018Model(category, device)) {
            return "BDR14G";
        }
        if (isBdr12g201910Model(category, device)) {
            return "BDR13_5G";
        }
        if (isBdr12g202104Model(category, device)) {
            return "BDR13_6G";
        }
        if (isBdr15g201911Model(category, device)) {
            // For BDR15G this gives the same string as the category.name() fallback below.
            return "BDR15G";
        }
        if (isBdr15g202105Model(category, device)) {
            return "BDR16G";
        }
        if (isBdr17g202210Model(category, device)) {
            return "BDR17G";
        }
        if (isBdr137g202211Model(category, device)) {
            return "BDR13.7G";
        }
        //
        // 特殊対応終了
        //

        // カテゴリ文字列を返す
        return category.name();
    }
}
