package jp.co.prirolix.ka.kds.util;

/**
 * Converts between byte arrays and hexadecimal text (two digits a byte). Separators ':' and '-'
 * between the digit pairs, as in a MAC address, are skipped.
 */
public final class ByteArrayConverter {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteArrayConverter() {
    }

    /**
     * @throws NumberFormatException
     *             the text holds a character that is no hexadecimal digit or separator, or an odd
     *             number of digits.
     */
    public static byte[] toByteArray(String hex) {
        if (hex == null) {
            throw new NumberFormatException("null");
        }
        String digits = hex.replace(":", "").replace("-", "");
        if (digits.length() % 2 != 0) {
            throw new NumberFormatException("odd number of digits: " + hex);
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(digits.charAt(2 * i), 16);
            int lo = Character.digit(digits.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new NumberFormatException("not hexadecimal: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
