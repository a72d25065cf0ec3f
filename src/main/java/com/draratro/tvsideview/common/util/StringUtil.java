/*
 * Converts program text for display when the country preference is "jp", replacing private-use
 * pictogram characters with text labels or removing them. toJapaneseDisplayText and
 * toJapaneseStrippedText are the entry points. Each returns "" for null and returns the input
 * unchanged for other countries; otherwise it runs normalizeDashes and then either
 * replacePictogramsWithText or stripPictogramCodes. Both passes walk the string one char at a
 * time, treating a high surrogate and the char after it as one unit, and resolve characters
 * through getSurrogateKanji, getExtendedKanji, getPrivateUseKanji, getPictogramLabel and
 * getEmojiLabel. The three static maps at the end are built once at class load and are only read
 * afterwards.
 */
package com.draratro.tvsideview.common.util;

import android.annotation.SuppressLint;

import app.epg.EpgPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and static read-only tables, so there is no per-instance state and no
 * call needs an instance.
 */
public class StringUtil {

    public static String getPictogramLabel(char ch) {
        // The cast to int is needed because the map's keys are Integer; boxing a plain char would
        // produce a Character key, which never equals an Integer, so every lookup would miss.
        String s = pictogramLabels.get((int) ch);
        if (s != null) {
            return s;
        } else {
            return "";
        }
    }

    /**
     * Maps a full Unicode code point, not a UTF-16 char, to a label from emojiCodeLabels. It
     * returns null both for an invalid code point and for a valid one with no entry.
     */
    public static String getEmojiLabel(int codePoint) {
        // Rejects negatives and values above 0x10FFFF before the lookup; this is how the -1 that
        // surrogatePairToCodePoint returns for a non-pair ends up as null.
        if (!Character.isValidCodePoint(codePoint)) {
            return null;
        }
        // Example: 0x1F21A gives "[無]", while a valid code point with no entry, such as 0x1F600,
        // gives null and the caller appends nothing.
        return emojiCodeLabels.get(codePoint);
    }

    /**
     * Builds a new string in which each recognised private-use pictogram becomes readable text,
     * each code in a drop list is removed, and every other char is copied as is; the input must
     * not be null. The work is split by range: surrogate pairs first, then 0xE080..0xE095 through
     * extendedKanjiMap, then 0xE250..0xE274 through pictogramLabels, and finally a chain of nested
     * switches that each handle one block and pass anything unmatched to the next through their
     * default.
     */
    public static String replacePictogramsWithText(String s) {
        // The output can be longer or shorter than the input, since one char may become a
        // multi-char label such as "[PPV]" or produce nothing at all.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // The pre-increment inside the charAt call below advances i onto the second char of
            // the pair, so the loop's own i++ then moves past the whole pair.
            if (Character.isHighSurrogate(ch)) {
                String str = getSurrogateKanji(ch, s.charAt(++i));
                // getSurrogateKanji signals "not a known kanji" with an empty string, never null,
                // which is why equals("") is the test.
                if (!str.equals("")) {
                    buf.append(str);
                } else {
                    String emoji = getEmojiLabel(surrogatePairToCodePoint(ch, s.charAt(i)));
                    // A pair with no label, or a high surrogate followed by a char that is not a
                    // low surrogate, gives null here; both chars have already been consumed, so
                    // neither reaches the output.
                    if (emoji != null) {
                        buf.append(emoji);
                    }
                }
            } else if ('\uE080' <= ch && ch <= '\uE095') {
                // 拡張漢字(プライベートユースの漢字)
                buf.append(getExtendedKanji(ch));
            } else if ('\uE250' <= ch && ch <= '\uE274') {
                // BMPの絵文字(BMPのプライベートユースのらへん)
                buf.append(getPictogramLabel(ch));
            } else {
                // Everything reaching this switch is a BMP char outside the two ranges above. Each
                // nested default hands the char on to the next switch, and only the innermost
                // default copies it, so a char is kept only when no case list at any level names
                // it.
                switch (ch) {
                    // Case lists that end in a bare break append nothing for the chars they name.
                    // A code listed in an outer switch never reaches the inner ones.
                    case '\uE096':
                    case '\uE097':
                    case '\uE098':
                    case '\uE099':
                    case '\uE09A':
                    case '\uE09B':
                    case '\uE09C':
                    case '\uE09D':
                    case '\uE09E':
                    case '\uE09F':
                    case '\uE0A0':
                    case '\uE0A1':
                    case '\uE0A2':
                    case '\uE0A3':
                    case '\uE0A4':
                    case '\uE0A5':
                    case '\uE0A6':
                    case '\uE0A7':
                    case '\uE0A8':
                    case '\uE0A9':
                    case '\uE0AA':
                    case '\uE0AB':
                    case '\uE0AC':
                    case '\uE0AD':
                    case '\uE0AE':
                    case '\uE0AF':
                    case '\uE0B0':
                    case '\uE0B1':
                    case '\uE0B2':
                    case '\uE0B3':
                    case '\uE0B4':
                    case '\uE0B5':
                    case '\uE0B6':
                    case '\uE0B7':
                    case '\uE0B8':
                    case '\uE0B9':
                    case '\uE0BA':
                    case '\uE0BB':
                    case '\uE0BC':
                    case '\uE0BD':
                    case '\uE0BE':
                    case '\uE0BF':
                    case '\uE0C0':
                    case '\uE0C1':
                    case '\uE0C2':
                    case '\uE0C3':
                    case '\uE0C4':
                    case '\uE0C5':
                    case '\uE0C6':
                    case '\uE0C7':
                    case '\uE0C8':
                    case '\uE0C9':
                    case '\uE0CA':
                    case '\uE0CB':
                    case '\uE0CC':
                    case '\uE0CD':
                    case '\uE0CE':
                    case '\uE0CF':
                    case '\uE0D0':
                    case '\uE0D1':
                    case '\uE0D2':
                    case '\uE0D3':
                    case '\uE0D4':
                    case '\uE0D5':
                    case '\uE0D6':
                    case '\uE0D7':
                    case '\uE0D8':
                    case '\uE0D9':
                    case '\uE0DA':
                    case '\uE0DB':
                    case '\uE0DC':
                    case '\uE0DD':
                    case '\uE0DE':
                    case '\uE0DF':
                    case '\uE0E0':
                    case '\uE0E1':
                    case '\uE0E2':
                    case '\uE0E3':
                    case '\uE0E4':
                    case '\uE0E5':
                    case '\uE0E6':
                    case '\uE0E7':
                    case '\uE0E8':
                    case '\uE0F1':
                    case '\uE0F2':
                    case '\uE0F3':
                    case '\uE0F4':
                    case '\uE0F5':
                    case '\uE0F6':
                    case '\uE0F7':
                        // 不要な文字を捨てる
                        break;
                    case '\uE0E9':
                        buf.append("10");
                        break;
                    case '\uE0EA':
                        buf.append("20");
                        break;
                    case '\uE0EB':
                        buf.append("30");
                        break;
                    case '\uE0EC':
                        buf.append("40");
                        break;
                    case '\uE0ED':
                        buf.append("50");
                        break;
                    case '\uE0EE':
                        buf.append("60");
                        break;
                    case '\uE0EF':
                        buf.append("70");
                        break;
                    case '\uE0F0':
                        buf.append("80");
                        break;
                    case '\uE0F8':
                        buf.append("[HV]");
                        break;
                    case '\uE0F9':
                        buf.append("[SD]");
                        break;
                    case '\uE0FA':
                        buf.append("[P]");
                        break;
                    case '\uE0FB':
                        buf.append("[W]");
                        break;
                    case '\uE0FC':
                        buf.append("[MV]");
                        break;
                    case '\uE0FD':
                        buf.append("[手]");
                        break;
                    case '\uE0FE':
                        buf.append("[字]");
                        break;
                    case '\uE0FF':
                        buf.append("[双]");
                        break;
                    default:
                        switch (ch) {
                            case '\uE180':
                                buf.append("[デ]");
                                break;
                            case '\uE181':
                                buf.append("[S]");
                                break;
                            case '\uE182':
                                buf.append("[二]");
                                break;
                            case '\uE183':
                                buf.append("[多]");
                                break;
                            case '\uE184':
                                buf.append("[解]");
                                break;
                            case '\uE185':
                                buf.append("[SS]");
                                break;
                            case '\uE186':
                                buf.append("[B]");
                                break;
                            case '\uE187':
                                buf.append("[N]");
                                break;
                            case '\uE188':
                                buf.append("■");
                                break;
                            case '\uE189':
                            case '\uE19D':
                            case '\uE19E':
                            case '\uE19F':
                            case '\uE1A0':
                            case '\uE1A1':
                            case '\uE1A2':
                            case '\uE1A3':
                            case '\uE1A4':
                            case '\uE1A5':
                            case '\uE1A6':
                            case '\uE1A7':
                            case '\uE1A8':
                            case '\uE1A9':
                            case '\uE1AA':
                            case '\uE1AB':
                            case '\uE1AC':
                            case '\uE1AD':
                            case '\uE1AE':
                            case '\uE1AF':
                            case '\uE1B0':
                            case '\uE1B1':
                            case '\uE1B2':
                            case '\uE1B3':
                            case '\uE1B4':
                            case '\uE1B5':
                            case '\uE1B6':
                            case '\uE1B7':
                            case '\uE1B8':
                            case '\uE1B9':
                            case '\uE1BA':
                            case '\uE1BB':
                            case '\uE1BC':
                            case '\uE1BD':
                            case '\uE1BE':
                            case '\uE1BF':
                            case '\uE1C0':
                            case '\uE1C1':
                            case '\uE1C2':
                            case '\uE1C3':
                            case '\uE1C4':
                            case '\uE1C5':
                            case '\uE1C6':
                            case '\uE1C7':
                            case '\uE1C8':
                            case '\uE1C9':
                            case '\uE1CA':
                            case '\uE1CB':
                            case '\uE1CC':
                            case '\uE1CD':
                            case '\uE1CE':
                            case '\uE1CF':
                            case '\uE1D0':
                            case '\uE1D1':
                            case '\uE1D2':
                            case '\uE1D3':
                            case '\uE1D4':
                            case '\uE1D5':
                            case '\uE1D6':
                            case '\uE1D7':
                            case '\uE1D8':
                            case '\uE1D9':
                            case '\uE1DA':
                            case '\uE1DB':
                            case '\uE1DC':
                            case '\uE1DD':
                            case '\uE1DE':
                            case '\uE1DF':
                            case '\uE1E0':
                            case '\uE1E1':
                            case '\uE1E2':
                            case '\uE1E3':
                            case '\uE1E4':
                            case '\uE1E5':
                            case '\uE1E6':
                            case '\uE1E7':
                            case '\uE1E8':
                            case '\uE1E9':
                            case '\uE1EA':
                            case '\uE1EB':
                            case '\uE1EC':
                            case '\uE1ED':
                            case '\uE1EE':
                            case '\uE1EF':
                            case '\uE1F0':
                            case '\uE1F1':
                            case '\uE1F2':
                            case '\uE1F3':
                            case '\uE1F4':
                            case '\uE1F5':
                            case '\uE1F6':
                            case '\uE1F7':
                            case '\uE1F8':
                            case '\uE1F9':
                            case '\uE1FA':
                            case '\uE1FB':
                            case '\uE1FC':
                            case '\uE1FD':
                            case '\uE1FE':
                            case '\uE1FF':
                                // 不要な文字を捨てる
                                break;
                            case '\uE18A':
                                buf.append("[天]");
                                break;
                            case '\uE18B':
                                buf.append("[交]");
                                break;
                            case '\uE18C':
                                buf.append("[映]");
                                break;
                            case '\uE18D':
                                buf.append("[無]");
                                break;
                            case '\uE18E':
                                buf.append("[料]");
                                break;
                            case '\uE18F':
                                buf.append("[¶]");
                                break;
                            case '\uE190':
                                buf.append("[前]");
                                break;
                            case '\uE191':
                                buf.append("[後]");
                                break;
                            case '\uE192':
                                buf.append("[再]");
                                break;
                            case '\uE193':
                                buf.append("[新]");
                                break;
                            case '\uE194':
                                buf.append("[初]");
                                break;
                            case '\uE195':
                                buf.append("[終]");
                                break;
                            case '\uE196':
                                buf.append("[生]");
                                break;
                            case '\uE197':
                                buf.append("[販]");
                                break;
                            case '\uE198':
                                buf.append("[声]");
                                break;
                            case '\uE199':
                                buf.append("[吹]");
                                break;
                            case '\uE19A':
                                buf.append("[PPV]");
                                break;
                            case '\uE19B':
                                buf.append("(秘)");
                                break;
                            case '\uE19C':
                                buf.append("ほか");
                                break;
                            default:
                                switch (ch) {
                                    case '\uE280':
                                    case '\uE281':
                                    case '\uE282':
                                    case '\uE283':
                                    case '\uE284':
                                    case '\uE285':
                                    case '\uE286':
                                    case '\uE287':
                                    case '\uE288':
                                    case '\uE289':
                                    case '\uE28A':
                                    case '\uE28B':
                                    case '\uE28C':
                                    case '\uE28D':
                                    case '\uE28E':
                                    case '\uE28F':
                                    case '\uE290':
                                    case '\uE291':
                                    case '\uE292':
                                    case '\uE293':
                                    case '\uE294':
                                    case '\uE295':
                                    case '\uE296':
                                    case '\uE297':
                                    case '\uE298':
                                    case '\uE299':
                                    case '\uE29A':
                                    case '\uE29B':
                                    case '\uE29C':
                                    case '\uE29D':
                                    case '\uE29E':
                                    case '\uE29F':
                                    case '\uE2A0':
                                    case '\uE2A1':
                                    case '\uE2A2':
                                    case '\uE2A3':
                                    case '\uE2A4':
                                    case '\uE2A5':
                                    case '\uE2A6':
                                    case '\uE2A7':
                                    case '\uE2A8':
                                    case '\uE2A9':
                                    case '\uE2AA':
                                    case '\uE2AB':
                                    case '\uE2AC':
                                    case '\uE2AD':
                                    case '\uE2AE':
                                    case '\uE2AF':
                                    case '\uE2B0':
                                    case '\uE2B1':
                                    case '\uE2B2':
                                    case '\uE2B3':
                                    case '\uE2B4':
                                    case '\uE2B5':
                                    case '\uE2B6':
                                    case '\uE2B7':
                                    case '\uE2B8':
                                    case '\uE2B9':
                                    case '\uE2BA':
                                    case '\uE2BB':
                                    case '\uE2BC':
                                    case '\uE2BD':
                                    case '\uE2BE':
                                    case '\uE2BF':
                                    case '\uE2C0':
                                    case '\uE2C1':
                                    case '\uE2C2':
                                    case '\uE2C3':
                                    case '\uE2C4':
                                    case '\uE2C5':
                                    case '\uE2C6':
                                    case '\uE2C7':
                                    case '\uE2C8':
                                    case '\uE2C9':
                                    case '\uE2CB':
                                    case '\uE2CC':
                                    case '\uE2CD':
                                    case '\uE2CE':
                                    case '\uE2CF':
                                    case '\uE2D0':
                                    case '\uE2D1':
                                    case '\uE2D2':
                                    case '\uE2D3':
                                    case '\uE2D4':
                                    case '\uE2D5':
                                    case '\uE2D6':
                                    case '\uE2D7':
                                    case '\uE2D8':
                                    case '\uE2D9':
                                    case '\uE2DA':
                                    case '\uE2DB':
                                    case '\uE2DC':
                                    case '\uE2DD':
                                    case '\uE2DE':
                                    case '\uE2DF':
                                    case '\uE2E0':
                                    case '\uE2E1':
                                    case '\uE2E2':
                                    case '\uE2E3':
                                    case '\uE2E4':
                                    case '\uE2E5':
                                    case '\uE2E6':
                                    case '\uE2E7':
                                    case '\uE2E8':
                                    case '\uE2E9':
                                    case '\uE2EA':
                                    case '\uE2EB':
                                    case '\uE2EC':
                                    case '\uE2ED':
                                    case '\uE2EE':
                                    case '\uE2EF':
                                    case '\uE2F1':
                                    case '\uE2F2':
                                    case '\uE2F3':
                                    case '\uE2F4':
                                    case '\uE2F5':
                                    case '\uE2F6':
                                    case '\uE2F7':
                                    case '\uE2F8':
                                    case '\uE2F9':
                                    case '\uE2FA':
                                    case '\uE2FB':
                                    case '\uE2FC':
                                    case '\uE2FD':
                                    case '\uE2FE':
                                    case '\uE2FF':
                                        // 不要な文字を捨てる
                                        break;
                                    case '\uE2CA':
                                        buf.append("No.");
                                        break;
                                    case '\uE2F0':
                                        buf.append("!?");
                                        break;
                                    default:
                                        switch (ch) {
                                            case '\uE380':
                                            case '\uE381':
                                            case '\uE382':
                                            case '\uE383':
                                            case '\uE384':
                                            case '\uE385':
                                            case '\uE386':
                                            case '\uE387':
                                            case '\uE388':
                                            case '\uE389':
                                            case '\uE38A':
                                            case '\uE38B':
                                            case '\uE38C':
                                            case '\uE38D':
                                            case '\uE38E':
                                            case '\uE38F':
                                            case '\uE390':
                                            case '\uE391':
                                            case '\uE392':
                                            case '\uE393':
                                            case '\uE394':
                                            case '\uE395':
                                            case '\uE396':
                                            case '\uE397':
                                            case '\uE398':
                                            case '\uE399':
                                            case '\uE39A':
                                            case '\uE39B':
                                            case '\uE39C':
                                            case '\uE39D':
                                            case '\uE39E':
                                            case '\uE39F':
                                            case '\uE3A0':
                                            case '\uE3A1':
                                            case '\uE3A2':
                                            case '\uE3A3':
                                            case '\uE3A4':
                                            case '\uE3A5':
                                            case '\uE3A6':
                                                // 不要な文字を捨てる
                                                break;
                                            default:
                                                buf.append(ch);
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }
        }
        // Returns a new string even when nothing was replaced.
        return buf.toString();
    }

    // 日本向けなら地デジの外字・絵文字を表示用の文字列に置き換える
    public static String toJapaneseDisplayText(String str) {
        // Null becomes "" before the country check, so every caller gets a non-null result
        // whatever the country.
        if (str == null) {
            return "";
        }
        // Putting the constant first makes a null country compare unequal instead of throwing, so
        // a missing preference is treated like any non-"jp" country and the text is returned as
        // is.
        if (!"jp".equals(EpgPreferences.getCountry())) {
            return str;   // 日本モデルじゃない
        }
        // The four dash chars lie outside every range the next pass handles, so they would pass
        // through it unchanged in either order.
        str = normalizeDashes(str);
        str = replacePictogramsWithText(str);
        return str;
    }

    // 拡張漢字(プライベートユースの漢字)辺りを変換
    public static String getExtendedKanji(char ch) {
        String exKanji = extendedKanjiMap.get((int) ch);
        if (exKanji != null) {
            return exKanji;
        } else {
            return "";
        }
    }

    // 既知のサロゲートペア漢字ならそのまま返し、それ以外は空文字を返す
    public static String getSurrogateKanji(char hi, char lw) {
        switch (hi) {
            // Dispatching on the high surrogate and then comparing the low one lets each case
            // reject a wrong low half with break, falling to the shared "" at the end.
            case '\uD840':
                if (lw == '\uDD58') {
                    return "\uD840\uDD58";
                }
                break;
            case '\uD842':
                if (lw == '\uDFB7') {
                    return "\uD842\uDFB7";
                }
                break;
            case '\uD84C':
                if (lw == '\uDFCC') {
                    return "\uD84C\uDFCC";
                } else if (lw == '\uDFFE') {
                    return "\uD84C\uDFFE";
                }
                break;
            case '\uD84D':
                if (lw == '\uDDC4') {
                    return "\uD84D\uDDC4";
                }
                break;
            case '\uD850':
                if (lw == '\uDEEE') {
                    return "\uD850\uDEEE";
                }
                break;
            default:
                break;
        }
        return "";
    }

    // プライベートユースを変換
    public static String getPrivateUseKanji(char ch) {
        switch (ch) {
            case '\uE081':
                return "\uD840\uDD58";
            case '\uE084':
                return "\uD842\uDFB7";
            case '\uE08A':
                return "\uD84C\uDFCC";
            case '\uE08B':
                return "\uD84C\uDFFE";
            case '\uE08C':
                return "\uD84D\uDDC4";
            case '\uE08E':
                return "\uD850\uDEEE";
            default:
                return "";
        }
    }

    public static String normalizeDashes(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Only the local copy ch is changed; chars not named in a case keep their value.
            switch (ch) {
                case '\u2015':
                case '\u2212':
                case '\u2500':
                case '\uff0d':
                    ch = '\u30fc';
                    break;
                default:
                    break;
            }
            // Appending after the switch lets replaced and untouched chars share one path.
            buf.append(ch);
        }
        return buf.toString();
    }

    public static String stripPictogramCodes(String s) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Every surrogate pair other than the six kanji, including each code point listed in
            // emojiCodeLabels, yields "" and vanishes. The pre-increment consumes both chars.
            if (Character.isHighSurrogate(ch)) {
                buf.append(getSurrogateKanji(ch, s.charAt(++i)));
            } else if ('\uE080' <= ch && ch <= '\uE095' && !getPrivateUseKanji(ch).equals("")) {
                // 拡張漢字(プライベートユースの漢字)
                buf.append(getPrivateUseKanji(ch));
            } else if ('\uE250' <= ch && ch <= '\uE274') {
                // BMPの絵文字(BMPのプライベートユースのらへん)は捨てる
            } else {
                switch (ch) {
                    case '\uE080':
                    case '\uE082':
                    case '\uE083':
                    case '\uE085':
                    case '\uE086':
                    case '\uE087':
                    case '\uE088':
                    case '\uE089':
                    case '\uE08D':
                    case '\uE08F':
                    case '\uE090':
                    case '\uE091':
                    case '\uE092':
                    case '\uE093':
                    case '\uE094':
                    case '\uE095':
                    case '\uE096':
                    case '\uE097':
                    case '\uE098':
                    case '\uE099':
                    case '\uE09A':
                    case '\uE09B':
                    case '\uE09C':
                    case '\uE09D':
                    case '\uE09E':
                    case '\uE09F':
                    case '\uE0A0':
                    case '\uE0A1':
                    case '\uE0A2':
                    case '\uE0A3':
                    case '\uE0A4':
                    case '\uE0A5':
                    case '\uE0A6':
                    case '\uE0A7':
                    case '\uE0A8':
                    case '\uE0A9':
                    case '\uE0AA':
                    case '\uE0AB':
                    case '\uE0AC':
                    case '\uE0AD':
                    case '\uE0AE':
                    case '\uE0AF':
                    case '\uE0B0':
                    case '\uE0B1':
                    case '\uE0B2':
                    case '\uE0B3':
                    case '\uE0B4':
                    case '\uE0B5':
                    case '\uE0B6':
                    case '\uE0B7':
                    case '\uE0B8':
                    case '\uE0B9':
                    case '\uE0BA':
                    case '\uE0BB':
                    case '\uE0BC':
                    case '\uE0BD':
                    case '\uE0BE':
                    case '\uE0BF':
                    case '\uE0C0':
                    case '\uE0C1':
                    case '\uE0C2':
                    case '\uE0C3':
                    case '\uE0C4':
                    case '\uE0C5':
                    case '\uE0C6':
                    case '\uE0C7':
                    case '\uE0C8':
                    case '\uE0C9':
                    case '\uE0CA':
                    case '\uE0CB':
                    case '\uE0CC':
                    case '\uE0CD':
                    case '\uE0CE':
                    case '\uE0CF':
                    case '\uE0D0':
                    case '\uE0D1':
                    case '\uE0D2':
                    case '\uE0D3':
                    case '\uE0D4':
                    case '\uE0D5':
                    case '\uE0D6':
                    case '\uE0D7':
                    case '\uE0D8':
                    case '\uE0D9':
                    case '\uE0DA':
                    case '\uE0DB':
                    case '\uE0DC':
                    case '\uE0DD':
                    case '\uE0DE':
                    case '\uE0DF':
                    case '\uE0E0':
                    case '\uE0E1':
                    case '\uE0E2':
                    case '\uE0E3':
                    case '\uE0E4':
                    case '\uE0E5':
                    case '\uE0E6':
                    case '\uE0E7':
                    case '\uE0E8':
                    case '\uE0E9':
                    case '\uE0EA':
                    case '\uE0EB':
                    case '\uE0EC':
                    case '\uE0ED':
                    case '\uE0EE':
                    case '\uE0EF':
                    case '\uE0F0':
                    case '\uE0F1':
                    case '\uE0F2':
                    case '\uE0F3':
                    case '\uE0F4':
                    case '\uE0F5':
                    case '\uE0F6':
                    case '\uE0F7':
                    case '\uE0F8':
                    case '\uE0F9':
                    case '\uE0FA':
                    case '\uE0FB':
                    case '\uE0FC':
                    case '\uE0FD':
                    case '\uE0FE':
                    case '\uE0FF':
                        break;
                    default:
                        switch (ch) {
                            case '\uE180':
                            case '\uE181':
                            case '\uE182':
                            case '\uE183':
                            case '\uE184':
                            case '\uE185':
                            case '\uE186':
                            case '\uE187':
                            case '\uE188':
                            case '\uE189':
                            case '\uE18A':
                            case '\uE18B':
                            case '\uE18C':
                            case '\uE18D':
                            case '\uE18E':
                            case '\uE18F':
                            case '\uE190':
                            case '\uE191':
                            case '\uE192':
                            case '\uE193':
                            case '\uE194':
                            case '\uE195':
                            case '\uE196':
                            case '\uE197':
                            case '\uE198':
                            case '\uE199':
                            case '\uE19A':
                            case '\uE19B':
                            case '\uE19C':
                            case '\uE19D':
                            case '\uE19E':
                            case '\uE19F':
                            case '\uE1A0':
                            case '\uE1A1':
                            case '\uE1A2':
                            case '\uE1A3':
                            case '\uE1A4':
                            case '\uE1A5':
                            case '\uE1A6':
                            case '\uE1A7':
                            case '\uE1A8':
                            case '\uE1A9':
                            case '\uE1AA':
                            case '\uE1AB':
                            case '\uE1AC':
                            case '\uE1AD':
                            case '\uE1AE':
                            case '\uE1AF':
                            case '\uE1B0':
                            case '\uE1B1':
                            case '\uE1B2':
                            case '\uE1B3':
                            case '\uE1B4':
                            case '\uE1B5':
                            case '\uE1B6':
                            case '\uE1B7':
                            case '\uE1B8':
                            case '\uE1B9':
                            case '\uE1BA':
                            case '\uE1BB':
                            case '\uE1BC':
                            case '\uE1BD':
                            case '\uE1BE':
                            case '\uE1BF':
                            case '\uE1C0':
                            case '\uE1C1':
                            case '\uE1C2':
                            case '\uE1C3':
                            case '\uE1C4':
                            case '\uE1C5':
                            case '\uE1C6':
                            case '\uE1C7':
                            case '\uE1C8':
                            case '\uE1C9':
                            case '\uE1CA':
                            case '\uE1CB':
                            case '\uE1CC':
                            case '\uE1CD':
                            case '\uE1CE':
                            case '\uE1CF':
                            case '\uE1D0':
                            case '\uE1D1':
                            case '\uE1D2':
                            case '\uE1D3':
                            case '\uE1D4':
                            case '\uE1D5':
                            case '\uE1D6':
                            case '\uE1D7':
                            case '\uE1D8':
                            case '\uE1D9':
                            case '\uE1DA':
                            case '\uE1DB':
                            case '\uE1DC':
                            case '\uE1DD':
                            case '\uE1DE':
                            case '\uE1DF':
                            case '\uE1E0':
                            case '\uE1E1':
                            case '\uE1E2':
                            case '\uE1E3':
                            case '\uE1E4':
                            case '\uE1E5':
                            case '\uE1E6':
                            case '\uE1E7':
                            case '\uE1E8':
                            case '\uE1E9':
                            case '\uE1EA':
                            case '\uE1EB':
                            case '\uE1EC':
                            case '\uE1ED':
                            case '\uE1EE':
                            case '\uE1EF':
                            case '\uE1F0':
                            case '\uE1F1':
                            case '\uE1F2':
                            case '\uE1F3':
                            case '\uE1F4':
                            case '\uE1F5':
                            case '\uE1F6':
                            case '\uE1F7':
                            case '\uE1F8':
                            case '\uE1F9':
                            case '\uE1FA':
                            case '\uE1FB':
                            case '\uE1FC':
                            case '\uE1FD':
                            case '\uE1FE':
                            case '\uE1FF':
                                break;
                            default:
                                switch (ch) {
                                    // BMPの絵文字(BMPのプライベートユースのらへん)
                                    case '\uE280':
                                    case '\uE281':
                                    case '\uE282':
                                    case '\uE283':
                                    case '\uE284':
                                    case '\uE285':
                                    case '\uE286':
                                    case '\uE287':
                                    case '\uE288':
                                    case '\uE289':
                                    case '\uE28A':
                                    case '\uE28B':
                                    case '\uE28C':
                                    case '\uE28D':
                                    case '\uE28E':
                                    case '\uE28F':
                                    case '\uE290':
                                    case '\uE291':
                                    case '\uE292':
                                    case '\uE293':
                                    case '\uE294':
                                    case '\uE295':
                                    case '\uE296':
                                    case '\uE297':
                                    case '\uE298':
                                    case '\uE299':
                                    case '\uE29A':
                                    case '\uE29B':
                                    case '\uE29C':
                                    case '\uE29D':
                                    case '\uE29E':
                                    case '\uE29F':
                                    case '\uE2A0':
                                    case '\uE2A1':
                                    case '\uE2A2':
                                    case '\uE2A3':
                                    case '\uE2A4':
                                    case '\uE2A5':
                                    case '\uE2A6':
                                    case '\uE2A7':
                                    case '\uE2A8':
                                    case '\uE2A9':
                                    case '\uE2AA':
                                    case '\uE2AB':
                                    case '\uE2AC':
                                    case '\uE2AD':
                                    case '\uE2AE':
                                    case '\uE2AF':
                                    case '\uE2B0':
                                    case '\uE2B1':
                                    case '\uE2B2':
                                    case '\uE2B3':
                                    case '\uE2B4':
                                    case '\uE2B5':
                                    case '\uE2B6':
                                    case '\uE2B7':
                                    case '\uE2B8':
                                    case '\uE2B9':
                                    case '\uE2BA':
                                    case '\uE2BB':
                                    case '\uE2BC':
                                    case '\uE2BD':
                                    case '\uE2BE':
                                    case '\uE2BF':
                                    case '\uE2C0':
                                    case '\uE2C1':
                                    case '\uE2C2':
                                    case '\uE2C3':
                                    case '\uE2C4':
                                    case '\uE2C5':
                                    case '\uE2C6':
                                    case '\uE2C7':
                                    case '\uE2C8':
                                    case '\uE2C9':
                                    case '\uE2CA':
                                    case '\uE2CB':
                                    case '\uE2CC':
                                    case '\uE2CD':
                                    case '\uE2CE':
                                    case '\uE2CF':
                                    case '\uE2D0':
                                    case '\uE2D1':
                                    case '\uE2D2':
                                    case '\uE2D3':
                                    case '\uE2D4':
                                    case '\uE2D5':
                                    case '\uE2D6':
                                    case '\uE2D7':
                                    case '\uE2D8':
                                    case '\uE2D9':
                                    case '\uE2DA':
                                    case '\uE2DB':
                                    case '\uE2DC':
                                    case '\uE2DD':
                                    case '\uE2DE':
                                    case '\uE2DF':
                                    case '\uE2E0':
                                    case '\uE2E1':
                                    case '\uE2E2':
                                    case '\uE2E3':
                                    case '\uE2E4':
                                    case '\uE2E5':
                                    case '\uE2E6':
                                    case '\uE2E7':
                                    case '\uE2E8':
                                    case '\uE2E9':
                                    case '\uE2EA':
                                    case '\uE2EB':
                                    case '\uE2EC':
                                    case '\uE2ED':
                                    case '\uE2EE':
                                    case '\uE2EF':
                                    case '\uE2F0':
                                    case '\uE2F1':
                                    case '\uE2F2':
                                    case '\uE2F3':
                                    case '\uE2F4':
                                    case '\uE2F5':
                                    case '\uE2F6':
                                    case '\uE2F7':
                                    case '\uE2F8':
                                    case '\uE2F9':
                                    case '\uE2FA':
                                    case '\uE2FB':
                                    case '\uE2FC':
                                    case '\uE2FD':
                                    case '\uE2FE':
                                    case '\uE2FF':
                                        break;
                                    default:
                                        switch (ch) {
                                            // BMPの絵文字(BMPのプライベートユースのらへん)
                                            case '\uE380':
                                            case '\uE381':
                                            case '\uE382':
                                            case '\uE383':
                                            case '\uE384':
                                            case '\uE385':
                                            case '\uE386':
                                            case '\uE387':
                                            case '\uE388':
                                            case '\uE389':
                                            case '\uE38A':
                                            case '\uE38B':
                                            case '\uE38C':
                                            case '\uE38D':
                                            case '\uE38E':
                                            case '\uE38F':
                                            case '\uE390':
                                            case '\uE391':
                                            case '\uE392':
                                            case '\uE393':
                                            case '\uE394':
                                            case '\uE395':
                                            case '\uE396':
                                            case '\uE397':
                                            case '\uE398':
                                            case '\uE399':
                                            case '\uE39A':
                                            case '\uE39B':
                                            case '\uE39C':
                                            case '\uE39D':
                                            case '\uE39E':
                                            case '\uE39F':
                                            case '\uE3A0':
                                            case '\uE3A1':
                                            case '\uE3A2':
                                            case '\uE3A3':
                                            case '\uE3A4':
                                            case '\uE3A5':
                                            case '\uE3A6':
                                                break;
                                            // Ordinary characters are kept unchanged.
                                            default:
                                                buf.append(ch);
                                                break;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }
        }
        return buf.toString();
    }

    // 日本モデルなら地デジの外字・絵文字を取り除く
    public static String toJapaneseStrippedText(String str) {
        // Same guards as toJapaneseDisplayText: null becomes "" for every country, and a non-"jp"
        // or null country returns the text untouched.
        if (str == null) {
            return "";
        }
        if (!"jp".equals(EpgPreferences.getCountry())) {
            return str;   // 日本モデルじゃない
        }
        // Dashes are normalised here too, so the stripped and displayed forms of one text agree on
        // their dashes.
        str = normalizeDashes(str);
        str = stripPictogramCodes(str);
        return str;
    }

    public static int surrogatePairToCodePoint(char high, char low) {
        // Checking the pair first is needed because Character.toCodePoint does not validate its
        // arguments and would return a meaningless value for other chars.
        if (Character.isSurrogatePair(high, low)) {
            return Character.toCodePoint(high, low);
        } else {
            // -1 lies outside the valid code point range, so it cannot collide with any table key.
            return -1;
        }
    }

    /**
     * Maps each BMP private-use code from 0xE250 to 0xE274 except 0xE261, 36 entries, to a text
     * label; only getPictogramLabel reads it. An instance initializer of an anonymous HashMap
     * subclass fills the map, which is then wrapped as unmodifiable, so a put on this public field
     * throws UnsupportedOperationException. The lint suppression silences Android's suggestion to
     * use SparseArray for Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, String> pictogramLabels = Collections.unmodifiableMap(new HashMap<Integer, String>() {
        // The anonymous subclass inherits Serializable from HashMap, so it declares its own
        // serialVersionUID.
        private static final long serialVersionUID = 1L;
        {
            put(0xe250, "[HV]");
            put(0xe251, "[SD]");
            put(0xe252, "[P]");
            put(0xe253, "[W]");
            put(0xe254, "[MV]");

            put(0xe255, "[手]");
            put(0xe256, "[字]");
            put(0xe257, "[双]");
            put(0xe258, "[デ]");
            put(0xe259, "[S]");

            put(0xe25a, "[二]");
            put(0xe25b, "[多]");
            put(0xe25c, "[解]");
            put(0xe25d, "[SS]");
            put(0xe25e, "[B]");

            put(0xe25f, "[N]");
            put(0xe260, "\u25A0");
            // The key 0xE261 is skipped, so getPictogramLabel returns "" for it.
            put(0xe262, "[天]");
            put(0xe263, "[交]");
            put(0xe264, "[映]");

            put(0xe265, "[無]");
            put(0xe266, "[料]");
            put(0xe267, "[¶]");
            put(0xe268, "[前]");
            put(0xe269, "[後]");

            put(0xe26a, "[再]");
            put(0xe26b, "[新]");
            put(0xe26c, "[初]");
            put(0xe26d, "[終]");
            put(0xe26e, "[生]");

            put(0xe26f, "[販]");
            put(0xe270, "[声]");
            put(0xe271, "[吹]");
            put(0xe272, "[PPV]");
            put(0xe273, "(秘)");

            put(0xe274, "ほか");
        }
    });

    /**
     * Keys are supplementary code points above 0xFFFF, reachable only after a surrogate pair is
     * combined; getEmojiLabel is the only reader. Many labels repeat those of pictogramLabels
     * under different codes, while the square, "[¶]" and "(秘)" have no entry here. Built the same
     * way as pictogramLabels, so it is read-only after class load.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, String> emojiCodeLabels = Collections.unmodifiableMap(new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;
        {
            put(0x1f14a, "[HV]");
            put(0x1f14c, "[SD]");
            put(0x1f13f, "[P]");
            put(0x1f146, "[W]");
            put(0x1f14b, "[MV]");

            put(0x1f210, "[手]");
            put(0x1f211, "[字]");
            put(0x1f212, "[双]");
            put(0x1f213, "[デ]");
            put(0x1f142, "[S]");

            put(0x1f214, "[二]");
            put(0x1f215, "[多]");
            put(0x1f216, "[解]");
            put(0x1f14d, "[SS]");
            put(0x1f131, "[B]");

            put(0x1f13d, "[N]");
            put(0x1f217, "[天]");
            put(0x1f218, "[交]");
            put(0x1f219, "[映]");
            put(0x1f21a, "[無]");

            put(0x1f21b, "[料]");
            put(0x1f21c, "[前]");
            put(0x1f21d, "[後]");
            put(0x1f21e, "[再]");
            put(0x1f21f, "[新]");

            put(0x1f220, "[初]");
            put(0x1f221, "[終]");
            put(0x1f222, "[生]");
            put(0x1f223, "[販]");
            put(0x1f224, "[声]");

            put(0x1f225, "[吹]");
            put(0x1f14e, "[PPV]");
            put(0x1f200, "ほか");
            // Entries from 0x1F19B to 0x1F1AC, and 0x1F23B, carry labels that appear in neither
            // pictogramLabels nor the conversion pass's switches.
            put(0x1f19b, "[3D]");
            put(0x1f19c, "[2ndScr]");

            put(0x1f19d, "[2K]");
            put(0x1f19e, "[4K]");
            put(0x1f19f, "[8K]");
            put(0x1f1a0, "[5.1]");
            put(0x1f1a1, "[7.1]");

            put(0x1f1a2, "[22.2]");
            put(0x1f1a3, "[60p]");
            put(0x1f1a4, "[120p]");
            put(0x1f1a5, "[d]");
            put(0x1f1a6, "[HC]");

            put(0x1f1a7, "[HDR]");
            put(0x1f1a8, "[Hi-Res]");
            put(0x1f1a9, "[Lossless]");
            put(0x1f1aa, "[SHV]");
            put(0x1f1ab, "[UHD]");

            put(0x1f1ac, "[VOD]");
            put(0x1f23b, "[配]");
        }
    });

    /**
     * One entry for each of the 22 codes 0xE080..0xE095, each mapped to a single kanji. Six values
     * are surrogate pairs (two chars) and the rest are single BMP chars. getPrivateUseKanji and
     * getSurrogateKanji repeat the six pair values in code, so any change to one of those entries
     * has to be matched in both methods.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, String> extendedKanjiMap = Collections.unmodifiableMap(new HashMap<Integer, String>() {
        private static final long serialVersionUID = 1L;
        {
            put(0xE080, "\u3402");
            // This value and the other five two-char values are the kanji that stripPictogramCodes
            // keeps.
            put(0xE081, "\uD840\uDD58");
            put(0xE082, "\u351F");
            put(0xE083, "\u8A79");
            put(0xE084, "\uD842\uDFB7");
            put(0xE085, "\uFA11");
            put(0xE086, "\u37E2");
            put(0xE087, "\uFA6B");
            put(0xE088, "\u6852");
            put(0xE089, "\u9FC4");
            put(0xE08A, "\uD84C\uDFCC");
            put(0xE08B, "\uD84C\uDFFE");
            put(0xE08C, "\uD84D\uDDC4");
            put(0xE08D, "\uFA6C");
            put(0xE08E, "\uD850\uDEEE");
            put(0xE08F, "\u3EDA");
            put(0xE090, "\u4093");
            put(0xE091, "\u9FC6");
            put(0xE092, "\u4103");
            put(0xE093, "\u9FC5");
            put(0xE094, "\u4264");
            put(0xE095, "\uFA6D");
        }
    });
}
