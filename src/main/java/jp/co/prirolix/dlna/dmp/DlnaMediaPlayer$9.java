/*
 * Builds two static lookup tables that turn an enum constant's ordinal into a small case number.
 * PlayCapability constants map to 1 through 3 and WifiStatus constants to 1 through 6, in the
 * order listed.
 */
package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.dlna.PlayCapability;
import jp.co.prirolix.net.WifiStatus;

// Switch tables; constants missing at runtime are skipped.
class DlnaMediaPlayer$9
{
    /**
     * The table is sized from values().length, so every ordinal is a valid index; a constant not
     * listed below keeps the slot value 0.
     */
    static final int[] $SwitchMap$jp$co$alpha$dlna$PlayCapability = new int[PlayCapability.values().length];
    static final int[] $SwitchMap$jp$co$alpha$net$WifiStatus;

    static
    {
        try {
            // Example: the slot at PlayCapability.IMPOSSIBLE.ordinal() ends up holding 3, whatever
            // that ordinal is.
            $SwitchMap$jp$co$alpha$dlna$PlayCapability[PlayCapability.PLAYABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$jp$co$alpha$dlna$PlayCapability[PlayCapability.POSSIBLY_PLAYABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$jp$co$alpha$dlna$PlayCapability[PlayCapability.IMPOSSIBLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$jp$co$alpha$net$WifiStatus = new int[WifiStatus.values().length];
        // Each entry has its own try, so a NoSuchFieldError for one constant leaves the other
        // entries filled.
        try {
            $SwitchMap$jp$co$alpha$net$WifiStatus[WifiStatus.OK_PROTECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$jp$co$alpha$net$WifiStatus[WifiStatus.NO_ACCESS_POINT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$jp$co$alpha$net$WifiStatus[WifiStatus.NO_CONNECTING_ACCESS_POINT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$jp$co$alpha$net$WifiStatus[WifiStatus.WIFI_IS_NOT_ENABLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$jp$co$alpha$net$WifiStatus[WifiStatus.NOT_PROTECTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$jp$co$alpha$net$WifiStatus[WifiStatus.UNKNOWN_NO_WIFI_MANAGER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
