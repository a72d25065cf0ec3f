package com.draratro.tvsideview.common.devicerecord;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * How the app talks to a registered device: the set of control protocols it uses for it. A
 * "dedicated" type uses one protocol, a "hybrid" type several. name() is the parcel form; the old
 * name is the form kept in the preferences.
 */
public enum ClientType {
    UNKNOWN("unknown"),
    DEDICATED_XSRS("xsrs", ClientProtocol.XSRS),
    DEDICATED_SCALAR("scalar", ClientProtocol.SCALAR),
    DEDICATED_UNR("unr", ClientProtocol.UNR),
    DEDICATED_IR("ir", ClientProtocol.IR),
    DEDICATED_FOREIGN("foreign", ClientProtocol.FOREIGN),
    HYBRID_UNR_SCALAR("unr_scalar", ClientProtocol.UNR, ClientProtocol.SCALAR),
    HYBRID_UNR_XSRS("unr_xsrs", ClientProtocol.UNR, ClientProtocol.XSRS),
    HYBRID_SCALAR_XSRS("scalar_xsrs", ClientProtocol.SCALAR, ClientProtocol.XSRS),
    HYBRID_UNR_SCALAR_XSRS("unr_scalar_xsrs", ClientProtocol.UNR, ClientProtocol.SCALAR, ClientProtocol.XSRS),
    HYBRID_CHANTORU_XSRS("chantoru_xsrs", ClientProtocol.CHANTORU, ClientProtocol.XSRS),
    HYBRID_CHANTORU_XSRS_SCALAR("chantoru_xsrs_scalar", ClientProtocol.CHANTORU, ClientProtocol.XSRS, ClientProtocol.SCALAR);

    /**
     * A control protocol a device speaks.
     */
    public enum ClientProtocol {
        UNKNOWN,
        XSRS,
        SCALAR,
        UNR,
        CHANTORU,
        FOREIGN,
        IR
    }

    private final String mOldName;
    private final Set<ClientProtocol> mProtocols;

    ClientType(String oldName, ClientProtocol... protocols) {
        mOldName = oldName;
        mProtocols = protocols.length == 0 ? EnumSet.noneOf(ClientProtocol.class) : EnumSet.copyOf(Arrays.asList(protocols));
    }

    public String getOldName() {
        return mOldName;
    }

    public boolean isSupportedProtocol(ClientProtocol protocol) {
        return mProtocols.contains(protocol);
    }

    /**
     * The type whose protocols are exactly the given ones; UNKNOWN when none matches.
     */
    public static ClientType getValue(Collection<ClientProtocol> protocols) {
        for (ClientType type : values()) {
            if (type != UNKNOWN && type.mProtocols.size() == protocols.size() && type.mProtocols.containsAll(protocols)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * From name(); UNKNOWN for null, empty or unknown text.
     */
    public static ClientType getValue(String name) {
        if (name != null) {
            for (ClientType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * From the preferences form (the old name); name() is accepted as well.
     */
    public static ClientType fromPrefs(String oldName) {
        if (oldName != null) {
            for (ClientType type : values()) {
                if (type.mOldName.equals(oldName)) {
                    return type;
                }
            }
        }
        return getValue(oldName);
    }
}
