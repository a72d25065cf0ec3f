/*
 * Converts IPv4 addresses between dotted strings, four-element byte or int arrays and packed ints,
 * and classifies them. Every classifyAddress overload ends in the int[] version, which checks
 * shape and the 0–255 range before running the type tests. Packed ints are read lowest byte first,
 * so that byte becomes the first octet. sameSubnet compares two byte addresses only when both lie
 * in the same private block, with a prefix length limited to that block's range.
 */
package com.draratro.tvsideview.common.network;

/**
 * IPv4アドレス関連ユーティリティ
 *
 */
public class IPv4AddressUtils {

    /**
     * Masks each value to its low 8 bits, so a signed byte such as -64 becomes 192 and a shifted
     * int keeps only its lowest byte.
     */
    public static int[] toOctetArray(int a, int b, int c, int d) {
        return new int[] { a & 0xff, b & 0xff, c & 0xff, d & 0xff };
    }

    /**
     * 引数から"v1.v2.v3.v4"形式のIPv4アドレス文字列に変換して返す
     */
    private static String toDottedString(int v1, int v2, int v3, int v4) {
        // The masks make signed bytes print as 0–255; a byte of -1 prints as 255.
        return (v1 & 0xff)
                + "."
                + (v2 & 0xff)
                + "."
                + (v3 & 0xff)
                + "."
                + (v4 & 0xff);
    }

    /**
     * byte配列をint配列に変換する
     */
    public static int[] bytesToOctets(byte[] address) throws IPAddressFormatException {
        if (address == null || address.length != 4) {
            throw new IPAddressFormatException();
        }
        // Bytes widen to int with their sign, and toOctetArray masks them back into 0–255.
        return toOctetArray(address[0], address[1], address[2], address[3]);
    }

    /**
     * private,loopback,link-local,multicastのいずれかの判定を実行。
     * いずれでもない場合、その他として扱う
     */
    public static AddressType classifyAddress(int address) throws IPAddressFormatException {
        return classifyAddress(intToOctets(address));
    }

    public static AddressType classifyAddress(String dotString) throws IPAddressFormatException {
        return classifyAddress(parseOctets(dotString));
    }

    /**
     * private,loopback,link-local,multicastのいずれかの判定を実行。
     * いずれでもない場合、その他として扱う
     */
    public static AddressType classifyAddress(byte[] data) throws IPAddressFormatException {
        return classifyAddress(bytesToOctets(data));
    }

    public static AddressType classifyAddress(int[] octets) throws IPAddressFormatException {
        if (octets == null || octets.length != 4) {
            throw new IPAddressFormatException();
        }
        if (!isValidOctets(octets)) {
            // blocks errornous address such as 265.512.0.0
            throw new IPAddressFormatException();
        }
        if (PrivateSubnet.OutOfRange != privateSubnetOf(octets)) {
            return AddressType.PRIVATE;
        }
        if (isLoopback(octets)) {
            return AddressType.LOOPBACK;
        }
        if (isLinkLocal(octets)) {
            return AddressType.LINK_LOCAL;
        }
        if (isMulticast(octets)) {
            return AddressType.MULTICAST;
        }
        if (isBroadcast(octets)) {
            return AddressType.BROADCAST;
        }
        if (isAllZeros(octets)) {
            return AddressType.ANY;
        }
        return AddressType.OTHERS;
    }

    private static PrivateSubnet privateSubnetOf(int[] octets) {
        // Reads only the first one or two octets. For example, 172.20.x.x gives B172, while
        // 172.32.x.x and 192.169.x.x give OutOfRange.
        return octets[0] == 10 ?
                PrivateSubnet.A10 :
                octets[0] == 172 && 16 <= octets[1] && octets[1] <= 31?
                        PrivateSubnet.B172 :
                        octets[0] == 192 && octets[1] == 168?
                                PrivateSubnet.C192 :
                                    PrivateSubnet.OutOfRange;
    }

    private static int[] intToOctets(int address) {
        // Arithmetic shifts carry the sign bit into the high bits, but toOctetArray keeps only the
        // lowest byte of each part.
        return toOctetArray(address, address >> 8, address >> 16, address >> 24);
    }

    /**
     * アドレス全てが0かどうかを調べる
     */
    public static boolean isAllZeros(int[] octets) {
        // An empty array also returns true; the callers in this class pass four octets.
        for (int octet : octets) {
            if (octet != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * アドレス全てが255かどうかを調べる
     */
    public static boolean isBroadcast(int[] octets) {
        for (int octet : octets) {
            if (octet != 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the values as parsed, before any masking, so negative or oversized numbers from
     * parseOctets are caught here.
     */
    public static boolean isValidOctets(int[] octets) {
        if (octets == null || octets.length != 4) {
            return false;
        }
        for (int octet : octets) {
            if (octet < 0 || 255 < octet) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the first two elements without a length check, so the array must have at least two;
     * isLoopback and isMulticast likewise need at least one.
     */
    public static boolean isLinkLocal(int[] octets) {
        return octets[0] == 169 && octets[1] == 254;
    }

    public static boolean isLoopback(int[] octets) {
        return octets[0] == 127;
    }

    public static boolean isMulticast(int[] octets) {
        return 224 <= octets[0] && octets[0] <= 239;
    }

    /**
     * A negative prefix tells the three-argument version to treat the whole private block as the
     * subnet.
     */
    public static boolean sameSubnet(byte[] address, byte[] other) {
        return sameSubnet(address, other, -1);
    }

    public static boolean sameSubnet(byte[] address, byte[] other, int prefix) {
        boolean forAll = prefix < 0;
        try {
            int[] octets = bytesToOctets(address);
            int[] others = bytesToOctets(other);
            // Both addresses must fall in the same private block. Two public addresses both give
            // OutOfRange, reach the default branch and return false.
            PrivateSubnet subnet = privateSubnetOf(octets);

            if (subnet != privateSubnetOf(others)) {
                return false;
            }
            switch (subnet) {
            case C192:
                if (forAll) {
                    prefix = 24;
                } else if (prefix < 24 || 32 < prefix) {
                    return false;
                }
                prefix = 32 - prefix;
                return octets[0] == others[0]
                        && octets[1] == others[1]
                        && octets[2] == others[2]
                        && octets[3] >> prefix == others[3] >> prefix;

            case B172:
                if (forAll) {
                    prefix = 16; // 172.[16-31].0.0/16
                } else if (prefix < 16 || 23 < prefix) {
                    return false;
                }
                prefix = 24 - prefix;
                return octets[0] == others[0]
                        && octets[1] == others[1]
                        && octets[2] >> prefix == others[2] >> prefix;

            case A10:
                if (forAll) {
                    prefix = 8;
                } else if (prefix < 8 || 15 < prefix) {
                    break;
                }
                // For 10.x the prefix must be 8–15; outside that range the break leads to false.
                // Prefix 12 gives a shift of 4, so 10.17.x.x and 10.31.x.x match. The default
                // prefix of 8 ignores the second octet.
                prefix = 16 - prefix;
                return octets[0] == others[0] && octets[1] >> prefix == others[1] >> prefix;
            default: break;
            }
        } catch (IPAddressFormatException e) {
            // A null or wrong-length byte array yields false instead of an exception.
            return false;
        }
        return false;
    }

    public static int[] parseOctets(String dotString) throws IPAddressFormatException {

        if (dotString == null) {
            throw new IPAddressFormatException();
        }

        // split drops trailing empty strings, so "1.2.3." gives three tokens and is rejected.
        String[] tokens = dotString.split("\\.");

        if (tokens.length != 4) {
            throw new IPAddressFormatException();
        }

        try {
            int d0 = Integer.parseInt(tokens[0]);
            int d1 = Integer.parseInt(tokens[1]);
            int d2 = Integer.parseInt(tokens[2]);
            int d3 = Integer.parseInt(tokens[3]);
            // Values are returned as parsed and are not range-checked here.
            return new int[] { d0, d1, d2, d3 };
        } catch (NumberFormatException e) {
            throw new IPAddressFormatException();
        }
    }

    /**
     * OutOfRange marks any address outside the three private blocks.
     */
    public enum PrivateSubnet {
        A10, B172, C192, OutOfRange;
        public static PrivateSubnet[] all() {
            return new PrivateSubnet[] { A10, B172, C192, OutOfRange };
        }
    }

    /**
     * int型のIPアドレスをbyte配列に変換する
     */
    public static byte[] intToBytes(int address) {
        // Uses the same lowest-byte-first order as intToOctets, so 0x0100A8C0 becomes the bytes
        // for 192.168.0.1.
        return new byte[] { (byte)(address & 0xff), (byte)((address >> 8) & 0xff),
                (byte)((address >> 16) & 0xff), (byte)((address >> 24) & 0xff) };
    }

    /**
     * byte配列に変換されたIPv4アドレスを"a.b.c.d"形式の文字列に変換して返す
     */
    public static String bytesToString(byte[] address) throws IPAddressFormatException {
        if (address == null || address.length != 4) {
            throw new IPAddressFormatException();
        }
        return toDottedString(address[0], address[1], address[2], address[3]);
    }

    /**
     * int型のIPアドレスを"a.b.c.d"形式の文字列に変換して返す
     */
    public static String intToString(int address) throws IPAddressFormatException {
        // Uses the same order as intToOctets: the lowest byte is printed first.
        return toDottedString(address, address >> 8, address >> 16, address >> 24);
    }

    /**
     * IPアドレスの文字列をbyte配列に変換する
     */
    public static byte[] parseToBytes(String dotString) throws IPAddressFormatException {
        if (dotString == null) {
            throw new IPAddressFormatException();
        }
        String[] tokens = dotString.split("\\.");
        if (tokens.length != 4) {
            throw new IPAddressFormatException();
        }
        try {
            // Each token is range-checked before it is narrowed. "255" therefore becomes byte -1
            // and is accepted, while "256" throws.
            byte a = parseOctetByte(tokens[0]);
            byte b = parseOctetByte(tokens[1]);
            byte c = parseOctetByte(tokens[2]);
            byte d = parseOctetByte(tokens[3]);
            return new byte[] { a, b, c, d };
        } catch (NumberFormatException e) {
            // Non-numeric tokens fail inside Integer.parseInt and are turned into the format
            // exception here.
            throw new IPAddressFormatException();
        }
    }

    private static byte parseOctetByte(String token) throws IPAddressFormatException {
        int value = Integer.parseInt(token);
        if (value < 0 || 255 < value) {
            throw new IPAddressFormatException();
        }
        return (byte)value;
    }

}
