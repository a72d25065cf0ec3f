/*
 * Holds stateless static helpers that read and write the fields of the DeviceRecord they are
 * given. They build icon lists whose URLs are resolved against the connection's base URL, and they
 * give access to the service-type URL map. They also pick a registration type from the client
 * type, test device capabilities, and classify a record by whether it has a direct connection,
 * loopback proxies, or both.
 */
package com.draratro.tvsideview.common.devicerecord;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.connection.SsdpServiceType;
import com.draratro.tvsideview.common.scalar.TVSScalarService;
import com.draratro.tvsideview.common.unr.DtvRegionCodes;

import java.util.ArrayList;
import java.util.List;

public class DeviceRecordUtils {
    /**
     * Returns null, not an empty list, when the record has no connectionInfo. Otherwise it returns
     * a new list of new icons, and the source entries are only read.
     */
    public static List<DeviceIcon> getIconList(DeviceRecord dev) {
        if (dev.connectionInfo != null) {
            List<DeviceIcon> iconList = new ArrayList<>();

            for (DeviceIcon icon : dev.connectionInfo.inputEntries) {
                DeviceIcon inputEntry = new DeviceIcon();
                inputEntry.setMimeType(icon.getMimeType());
                inputEntry.setWidth(icon.getWidth());
                inputEntry.setHeight(icon.getHeight());
                inputEntry.setSize(icon.getSize());
                if (dev.connectionInfo.baseUrl.endsWith("/") || icon.getUrl().startsWith("/")) {
                    inputEntry.setUrl(dev.connectionInfo.baseUrl + (dev.connectionInfo.baseUrl.endsWith("/") && icon.getUrl().startsWith("/") ? icon.getUrl().substring(1) : icon.getUrl()));
                } else {
                    inputEntry.setUrl(dev.connectionInfo.baseUrl + "/" + icon.getUrl());
                }
                iconList.add(inputEntry);
            }

            return iconList;
        }
        return null;
    }

    public static void putServiceUrl(DeviceRecord dev, SsdpServiceType key, String value) {
        // A second put for the same service type replaces the earlier URL.
        dev.subServiceTypes.put(key, value);
    }

    public static String getServiceUrl(DeviceRecord dev, SsdpServiceType key) {
        // Returns null both when the type is absent and when it was stored with a null value;
        // hasServiceType tells these cases apart.
        return dev.subServiceTypes.get(key);
    }

    public static boolean hasServiceType(DeviceRecord dev, SsdpServiceType key) {
        return dev.subServiceTypes.containsKey(key);
    }

    public static String getServerUrl(DeviceRecord dev) {
        if (dev.connectionInfo != null) {
            return dev.connectionInfo.manufacturer;
        } else if (dev.getTelepathyConnectionInfo(TelepathyType.WebAPIProxy) != null) {
            return dev.getTelepathyConnectionInfo(TelepathyType.WebAPIProxy).manufacturer;
        } else if (dev.getTelepathyConnectionInfo(TelepathyType.DlnaProxy) != null) {
            return dev.getTelepathyConnectionInfo(TelepathyType.DlnaProxy).manufacturer;
        } else {
            return null;
        }
    }

    public static String getProxyUrl(DeviceRecord dev, TelepathyType key) {
        if (dev.telepathyConnectionInfoMap.get(key) == null) {
            return null;
        }

        return dev.telepathyConnectionInfoMap.get(key).uuid;
    }

    public static String getServerId(DeviceRecord dev) {
        if (dev.connectionInfo != null) {
            return dev.connectionInfo.hardwareVersion;
        }

        return "";
    }

    public static String getServerVersion(DeviceRecord dev) {
        if (dev.connectionInfo != null) {
            return dev.connectionInfo.macAddress;
        }

        return "";
    }

    /**
     * The result depends only on the client type. Any client type other than the three handled
     * here yields NOT_SUPPORTED.
     */
    public static RegistrationType getRegistrationType(DeviceRecord dev) {
        switch (dev.clientType) {
            case DEDICATED_UNR: {
                // Returns LEGACY only when connectionInfo exists and its descriptionUrl field
                // equals "1.0". Otherwise it returns the record's stored registrationType.
                if (dev.connectionInfo != null && "1.0".equals(dev.connectionInfo.descriptionUrl)) {
                    return RegistrationType.LEGACY;
                } else {
                    return dev.registrationType;
                }
            }
            case DEDICATED_SCALAR: {
                // Falls back to PIN when the record's getter returns null.
                if (dev.getRegistrationType() != null) {
                    return dev.getRegistrationType();
                } else {
                    return RegistrationType.PIN;
                }
            }
            case DEDICATED_XSRS: {
                return RegistrationType.XSRS;
            }

            default:
                return RegistrationType.NOT_SUPPORTED;
        }
    }

    public static boolean isXsrsCapable(DeviceRecord dev) {
        // A BDR device counts only when its client type is DEDICATED_XSRS. Every other device
        // depends on the 2015-or-later Bravia check below.
        if ((dev.deviceType.getMajorType() == MajorDeviceType.BDR) && (dev.clientType == ClientType.DEDICATED_XSRS)) {
            return true;
        }

        return DeviceType.isBravia2015orLater(dev.deviceType);
    }

    public static boolean isPrimaryServer(DeviceRecord dev) {
        return dev.connectionInfo != null && dev.connectionInfo.remoteEnabled;
    }

    public static boolean isCoreTvCompatible(DeviceRecord dev) {
        // Demo devices pass before the device type is checked.
        if (dev.isDemoDevice()) {
            return true;
        }

        if (dev.getDeviceType().getMajorType() == MajorDeviceType.CORETV) {
            // Within the CORETV major type, only BRAVIA2011 is excluded. Devices of any other
            // major type fall through to false.
            return !(dev.getDeviceType() == DeviceType.BRAVIA2011);
        }

        return false;
    }

    public static boolean hasScalarService(DeviceRecord dev, TVSScalarService service) {
        // A null service list counts as not having the service.
        return dev.scalarServiceList != null && dev.scalarServiceList.contains(service);
    }

    public static boolean hasPendingSync(DeviceRecord dev) {
        return dev.isRemotePlayRegistered() || dev.isRemoteRecRegistered();
    }

    /**
     * Maps the record to a ServerAttribute. Having connectionInfo selects the EXTERNAL family,
     * lacking it selects the LOOPBACK family, and the presence of the DlnaProxy and WebAPIProxy
     * entries picks the member. For example, no connectionInfo and only a DlnaProxy entry gives
     * LOOPBACK_DLNAPROXY, while connectionInfo plus both proxies gives ALL.
     */
    public static ServerAttribute getServerAttribute(DeviceRecord dev) {
        if (dev == null) {
            return ServerAttribute.NONE;
        }

        if (dev.connectionInfo == null) {
            // Neither proxy and no direct connection means nothing reachable is known.
            if ((dev.telepathyConnectionInfoMap.get(TelepathyType.DlnaProxy) == null) &&
                    (dev.telepathyConnectionInfoMap.get(TelepathyType.WebAPIProxy) == null)) {
                return ServerAttribute.NONE;
            }
            if ((dev.telepathyConnectionInfoMap.get(TelepathyType.DlnaProxy) != null) &&
                    (dev.telepathyConnectionInfoMap.get(TelepathyType.WebAPIProxy) != null)) {
                return ServerAttribute.LOOPBACK_DLNAPROXY_AND_LOOPBACK_WEBAPIPROXY;
            } else if (dev.telepathyConnectionInfoMap.get(TelepathyType.DlnaProxy) != null) {
                return ServerAttribute.LOOPBACK_DLNAPROXY;
            } else {
                return ServerAttribute.LOOPBACK_WEBAPIPROXY;
            }
        } else {
            if ((dev.telepathyConnectionInfoMap.get(TelepathyType.DlnaProxy) == null) &&
                    (dev.telepathyConnectionInfoMap.get(TelepathyType.WebAPIProxy) == null)) {
                return ServerAttribute.EXTERNAL;
            }
            if ((dev.telepathyConnectionInfoMap.get(TelepathyType.DlnaProxy) != null) &&
                    (dev.telepathyConnectionInfoMap.get(TelepathyType.WebAPIProxy) != null)) {
                return ServerAttribute.ALL;
            } else if (dev.telepathyConnectionInfoMap.get(TelepathyType.DlnaProxy) != null) {
                return ServerAttribute.EXTERNAL_AND_LOOPBACK_DLNAPROXY;
            } else {
                return ServerAttribute.EXTERNAL_AND_LOOPBACK_WEBAPIPROXY;
            }
        }
    }


    /**
     * Derives dtvRemoteType from the area code and leaves region unchanged.
     */
    public static void setDeviceInfo(DeviceRecord dev, DeviceType deviceType, String generation, String cid, AreaCode area) {
        dev.deviceType = deviceType;
        dev.generation = generation;
        dev.cid = cid;
        dev.area = area;
        dev.dtvRemoteType = DtvRegionCodes.getDtvRegion(area);
    }

    /**
     * Unlike setDeviceInfo, this also sets region and takes dtvRemoteType from the region code
     * instead of from the area.
     */
    public static void setDeviceInfoWithRegion(DeviceRecord dev, DeviceType deviceType, String generation, String cid, AreaCode area, RegionCode regionCode) {
        dev.deviceType = deviceType;
        dev.generation = generation;
        dev.cid = cid;
        dev.area = area;
        dev.region = regionCode;
        dev.dtvRemoteType = regionCode.getDtvRemoteType();
    }
}
