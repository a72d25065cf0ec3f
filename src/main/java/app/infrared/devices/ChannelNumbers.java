/*
 * Turns a one-to-three-character channel string into a channel number for a broadcasting type, or
 * INVALID_CHANNEL (-1) when it cannot. BS strings go through a fixed lookup table. Digital strings
 * need a two-digit number followed by "1". Any type then falls back to a plain number from 0 to
 * 12.
 */
package app.infrared.devices;

import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;

public class ChannelNumbers {

    public static final int INVALID_CHANNEL = -1;

    public static final String IR_TYPE = "IR";

    /**
     * A null channel or a null chType throws; isValidChannel checks both first. Examples: "121" as
     * Digital gives 12; "5" as BS fails the table and falls back to 5; "13" gives -1 for every
     * type.
     */
    public static int parseChannel (String channel, BroadcastingTypeManager.BroadcastingType chType) {
        if (channel.length() < 1 || channel.length() > 3) {
            return INVALID_CHANNEL;
        }
        int num = INVALID_CHANNEL;
        switch (chType) {
            case BS:
                num = parseBsChannel(channel);
                break;
            case Digital:
                num = parseDigitalChannel(channel);
                break;
            default:
                break;
        }

        // A type-specific match wins; only when it fails is the string read as a plain number.
        if (INVALID_CHANNEL != num) {
            return num;
        }

        if (isNumericChannel(channel)) {
            num = Integer.parseInt(channel);
        }

        return num;
    }

    public static boolean isValidChannel(String strChannel, BroadcastingTypeManager.BroadcastingType strChType) {
        if(strChannel == null) {
            return false;
        }
        if(strChType == null) {
            return false;
        }
        return INVALID_CHANNEL != parseChannel(strChannel, strChType);
    }

    public static boolean isNumericChannel(String number) {
        try {
            int ch = Integer.parseInt(number);
            // The range is inclusive, so "0" and "12" pass while "13" and "-1" do not.
            if (0<=ch && ch<=12) {
                return true;
            }
        }
        catch (NumberFormatException e) {
            e.toString();
        }
        return false;
    }

    /**
     * The third character must be "1", and the first two characters form the number. For example,
     * "081" gives 8 and "082" gives -1. Strings shorter than three characters throw
     * IndexOutOfBoundsException, which is mapped to -1.
     */
    public static int parseDigitalChannel(String channel) {
        int num;
        try {
            String strData2 = channel.substring(2, 3);
            if (!"1".equals(strData2)) {
                return INVALID_CHANNEL;
            }
            String strData01 = channel.substring(0, 2);
            num = Integer.parseInt(strData01);
            if (num < 0 || 12 < num) {
                return INVALID_CHANNEL;
            }
        }
        catch (NumberFormatException e) {
            e.toString();
            return INVALID_CHANNEL;
        }
        catch (IndexOutOfBoundsException e) {
            e.toString();
            return INVALID_CHANNEL;
        }
        return num;
    }

    /**
     * Exact string matches only; any string not listed gives -1.
     */
    public static int parseBsChannel(String channel) {
        if ("101".equals(channel)) {
            return 1;
        }
        if ("103".equals(channel)) {
            return 3;
        }
        if ("141".equals(channel)) {
            return 4;
        }
        if ("151".equals(channel)) {
            return 5;
        }
        if ("161".equals(channel)) {
            return 6;
        }
        if ("171".equals(channel)) {
            return 7;
        }
        if ("181".equals(channel)) {
            return 8;
        }
        if ("191".equals(channel)) {
            return 9;
        }
        if ("200".equals(channel)) {
            return 10;
        }
        if ("211".equals(channel)) {
            return 11;
        }
        if ("222".equals(channel)) {
            return 12;
        }
        return INVALID_CHANNEL;
    }
}
