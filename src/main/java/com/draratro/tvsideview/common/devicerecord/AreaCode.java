/*
 * Defines the fixed set of area codes a device record can carry, with UNDEFINED as the fallback
 * for anything unrecognized. Callers can list the codes through getAll, or turn a stored string
 * back into a constant through getCode, which matches on the constant name.
 */
package com.draratro.tvsideview.common.devicerecord;

import android.text.TextUtils;

/**
 * デバイスを区別するエリアコードを表す列挙体。
 */
public enum AreaCode {
    /**
     * Ordinal 0 and the value getCode returns for null, empty or unknown strings, so it must stay
     * in the enum. The trailing numbers on the constants equal their ordinals only while new
     * constants are appended at the end.
     */
    UNDEFINED, // 0

    // Canada
    CAN, // 1
    // Mexico
    MEX, // 2
    // United States
    USA, // 3
    ZZZ, // 4
    ZZY, // 5
    // Barbados
    BRB, // 6
    // Belize
    BLZ, // 7
    // Bolivia
    BOL, // 8
    // Costa Rica
    CRI, // 9
    // Dominican Republic
    DOM, // 10
    // Ecuador
    ECU, // 11
    // Salvador
    SLV, // 12
    // Guatemala
    GTM, // 13
    // Guyana
    GUY, // 14
    // Haiti
    HTI, // 15
    // Honduras
    HND, // 16
    // Nicaragua
    NIC, // 17
    // Panama
    PAN, // 18
    // Puerto Rico
    PRI, // 19
    XLA, // 20

    // Argentina
    ARG, // 21
    // Brazil
    BRA, // 22
    // Chile
    CHL, // 23
    // Colombia
    COL, // 24
    // Paraguay
    PRY, // 25
    // Peru
    PER, // 26
    // Uruguay
    URY, // 27
    // Venezuela
    VEN, // 28
    XLI, // 29

    // Australia
    AUS, // 30
    // Belgium
    BEL, // 31
    // Bulgaria
    BGR, // 32
    // Croatia
    HRV, // 33
    // Czech Republic
    CZE, // 34
    // Denmark
    DNK, // 35
    // Estonia
    EST, // 36
    // Finland
    FIN, // 37
    // France
    FRA, // 38
    // Germany
    DEU, // 39
    // Greece
    GRC, // 40
    // Hungary
    HUN, // 41
    // Ireland
    IRL, // 42
    // Italy
    ITA, // 43
    // Latvia
    LVA, // 44
    // Lithuania
    LTU, // 45
    // Luxembourg
    LUX, // 46
    // Netherlands
    NLD, // 47
    // Norway
    NOR, // 48
    // Poland
    POL, // 49
    // Portugal
    PRT, // 50
    // Romania
    ROU, // 51
    // Russia
    RUS, // 52
    // Slovakia
    SVK, // 53
    // Slovenia
    SVN, // 54
    // Spain
    ESP, // 55
    // Sweden
    SWE, // 56
    // Switzerland
    CHE, // 57
    // Turkey
    TUR, // 58
    // The Ukraine
    UKR, // 59
    // United Kingdom
    GBR, // 60
    XAE, // 61
    // Austria
    AUT, // 62
    // Hong Kong
    HKG, // 63
    // India
    IND, // 64
    // New Zealand
    NZL, // 65
    // Philippines
    PHL, // 66
    // Singapore
    SGP, // 67
    // South Africa
    ZAF, // 68

    // Thailand
    THA, // 69

    XCI, // 70
    XGA, // 71

    CHN, // 72
    TWN, // 73

    // Vietnam
    VNM, // 74

    KOR, // 75
    JPN; // 76


    AreaCode(){}

    /**
     * Builds a new array on each call, listing every constant in declaration order, so a caller
     * may change its copy without affecting anyone else. Unlike values(), this list is written by
     * hand, so a constant added to the enum must also be added here or it will be missing.
     */
    public static AreaCode[] getAll() {
        return new AreaCode[] {
                UNDEFINED,

                CAN,
                MEX,
                USA,
                ZZZ,
                ZZY,
                BRB,
                BLZ,
                BOL,
                CRI,
                DOM,
                ECU,
                SLV,
                GTM,
                GUY,
                HTI,
                HND,
                NIC,
                PAN,
                PRI,
                XLA,

                ARG,
                BRA,
                CHL,
                COL,
                PRY,
                PER,
                URY,
                VEN,
                XLI,

                AUS,
                BEL,
                BGR,
                HRV,
                CZE,
                DNK,
                EST,
                FIN,
                FRA,
                DEU,
                GRC,
                HUN,
                IRL,
                ITA,
                LVA,
                LTU,
                LUX,
                NLD,
                NOR,
                POL,
                PRT,
                ROU,
                RUS,
                SVK,
                SVN,
                ESP,
                SWE,
                CHE,
                TUR,
                UKR,
                GBR,
                XAE,
                AUT,
                HKG,
                IND,
                NZL,
                PHL,
                SGP,
                ZAF,

                THA,

                XCI,
                XGA,

                CHN,
                TWN,

                VNM,

                KOR,
                JPN
        };
    }

    /**
     * Looks up a constant by its exact, case-sensitive name. For example, "JPN" returns JPN, while
     * "jpn", " JPN", null or an empty string all return UNDEFINED.
     */
    public static AreaCode getCode(String areaCodeString) {
        // Null and empty input skip the scan entirely and fall through to UNDEFINED.
        if (!TextUtils.isEmpty(areaCodeString)) {
            for (AreaCode areaCode : values()) {
                // The match is against name(), so renaming a constant changes which stored strings
                // resolve to it.
                if (areaCode.name().equals(areaCodeString)) {
                    return areaCode;
                }
            }
        }
        // This is also the result for a string that names no constant, so a caller cannot tell a
        // stored "UNDEFINED" apart from an unknown value.
        return UNDEFINED;
    }
}
