package com.draratro.tvsideview.util;

public class FullWidthConverter {

    /**
     * Full-width forms sit at a fixed distance from ASCII. Example: 0xFF21 - 0xFEE0 = 0x41, which
     * is 'A'.
     */
    public static final int FULLWIDTH_OFFSET = 0xFEE0;
    /**
     * Only listed symbols are converted by toHalfWidth; any full-width symbol not listed passes
     * through unchanged.
     */
    public static char[] FULLWIDTH_SYMBOLS = new char[]{
            0xff01, // exclamation
            0xff03, // hash
            0xff04, // dollar
            0xff05, // percent
            0xff06, // ampersand
            0xff08, // left parenthesis
            0xff09, // right parenthesis
            0xff0a, // asterisk
            0xff0b, // plus
            0xff0c, // comma
            0x2212, // minus sign
            0xff0e, // full stop
            0xff0f, // solidus
            0xff1a, // colon
            0xff1b, // semicolon
            0xff1c, // less-than
            0xff1d, // equals
            0xff1e, // greater-than
            0xff1f, // question
            0xff20, // commercial at
            0xff3b, // left square bracket
            0xff3d, // right square bracket
            0xff3e, // circumflex accent
            0xff3f, // low line
            0xff5b, // left curly bracket
            0xff5c, // vertical line
            0xff5d // right curly bracket
    };

    /**
     * Transforms the Japanese full-width Latin alphabet and/or symbol (Zenkaku-Eisu) to half-width (Hankaku-Eisu).
     */
    public static String toHalfWidth(String source) {

        // source must not be null.
        char[] cArray = source.toCharArray();

        StringBuilder sb = new StringBuilder();

        for (char c : cArray) {

            // This check must come before the table lookup. 0x2212 is also in FULLWIDTH_SYMBOLS,
            // and subtracting the offset from it would not give '-'.
            if (c == 0x2212) { // minus sign is not in the full-width block
                c = '-';
            } else if (0xff21 <= c && c <= 0xff3a // full-width A-Z alphabet
                    || 0xff41 <= c && c <= 0xff5a // full-width a-z alphabet
                    || 0xff10 <= c && c <= 0xff19 // full-width digits
                    || isFullWidthSymbol(c)) {
                c = (char)(c - FULLWIDTH_OFFSET);
            }

            sb.append(c);
        }

        // The ideographic space U+3000 is outside the offset range, so it is replaced separately.
        return sb.toString().replaceAll("\u3000", " ");

    }

    /**
     * Converts only full-width digits. Replacement is per index, so the length never changes.
     */
    public static String digitsToHalfWidth(final String in) {
        final StringBuffer buf = new StringBuffer(in);
        for (int i = 0; i < in.length(); i++) {
            final char ch = in.charAt(i);
            // 全角数字の範囲
            if (ch >= '\uff10' && ch <= '\uff19') {
                // 半角数字に変換(FEE0)
                buf.setCharAt(i, (char)(ch - 0xFEE0));
            }
        }
        return buf.toString();
    }

    public static boolean isFullWidthSymbol(char c) {
        for (char fullWidthSymbol : FULLWIDTH_SYMBOLS) {
            if (fullWidthSymbol == c) {
                return true;
            }
        }
        return false;
    }

}
