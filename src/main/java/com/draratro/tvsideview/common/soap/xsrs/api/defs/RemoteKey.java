/*
 * Defines the remote-control key codes, plus a holder that wraps one key string and renders it as
 * a RemoteKey XML element through XmlTags. A caller picks a RemoteKeyType and passes its
 * getValue() string to the constructor or to setValue. It then calls toXml or toXmlElement to get
 * the element text.
 */
package com.draratro.tvsideview.common.soap.xsrs.api.defs;

import app.soap.XmlTags;

/**
 * 
 * RemoteKeyコマンドの発行に利用するEnumeratorの定義クラス
 * 
 */
public class RemoteKey {

    /**
     * Element name passed to XmlTags.element, so every element this class builds is tagged
     * RemoteKey.
     */
    public static final String TAG = "RemoteKey";

    /**
     * Each constant carries the string that is actually sent. That string comes from the
     * constructor argument, not from name(), so the two can differ; KEY_10, for example, carries
     * "10KEY_11".
     */
    public static enum RemoteKeyType {
        KEY_0("10KEY_0"),
        KEY_1("10KEY_1"),
        KEY_2("10KEY_2"),
        KEY_3("10KEY_3"),
        KEY_4("10KEY_4"),
        KEY_5("10KEY_5"),
        KEY_6("10KEY_6"),
        KEY_7("10KEY_7"),
        KEY_8("10KEY_8"),
        KEY_9("10KEY_9"),
        KEY_10("10KEY_11"),
        KEY_11("10KEY_12"),
        CH_UP("CH_UP"),
        CH_DOWN("CH_DOWN"),
        BS_10KEY("BS_10KEY"),
        INPUT_SELECT("INPUT_SELECT"),
        DTRR("DTRR"),
        BS("BS"),
        CS("CS"),
        POWER("POWER"),
        REC("REC"),
        PLAY("PLAY"),
        PLAY_STOP("PLAY_STOP"),
        PAUSE("PAUSE"),
        FF("FF"),
        FR("FR"),
        NEXT("NEXT"),
        PREV("PREV"),
        REPLAY("REPLAY"),
        SKIP("SKIP"),
        EXEC("EXEC"),
        UP("UP"),
        DOWN("DOWN"),
        RIGHT("RIGHT"),
        LEFT("LEFT"),
        TOOL("TOOL"),
        BACK("BACK"),
        OPEN_CLOSE("OPEN_CLOSE"),
        AUDIO_SELECT("AUDIO_SELECT"),
        CAPTION_SELECT("CAPTION_SELECT"),
        MARK("MARK"),
        CLEAR("CLEAR"),
        HOME("HOME"),
        DISPLAY("DISPLAY"),
        D("D"),
        DVD_MENU("DVD_MENU"),
        START_MENU("START_MENU"),
        MIDMAGA("MIDMAGA"),
        PROGRAM_LIST("PROGRAM_LIST"),
        TITLE_INFO("TITLE_INFO"),
        BLUE("BLUE"),
        RED("RED"),
        GREEN("GREEN"),
        YELLOW("YELLOW"),
        CORNER_LIST("CORNER_LIST"),;

        private String value;

        RemoteKeyType(String key) {
            this.value = key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Builds a new array on each call, holding every constant in declaration order, the same
         * as values(). A constant added to the enum must also be added here, or callers of getAll
         * will not see it.
         */
        public static RemoteKeyType[] getAll() {
            return new RemoteKeyType[] {
                    KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9,
                    KEY_10, KEY_11, CH_UP, CH_DOWN, BS_10KEY, INPUT_SELECT, DTRR, BS, CS, POWER,
                    REC, PLAY, PLAY_STOP, PAUSE, FF, FR, NEXT, PREV, REPLAY, SKIP,
                    EXEC, UP, DOWN, RIGHT, LEFT, TOOL, BACK, OPEN_CLOSE, AUDIO_SELECT, CAPTION_SELECT,
                    MARK, CLEAR, HOME, DISPLAY, D, DVD_MENU, START_MENU, MIDMAGA, PROGRAM_LIST, TITLE_INFO,
                    BLUE, RED, GREEN, YELLOW, CORNER_LIST
            };
        }
    }

    /**
     * Public and null until set by the one-argument constructor or setValue, so callers can also
     * write it directly. toXmlElement reads whatever it holds at the moment of the call.
     */
    public String value = null;

    public RemoteKey() {
    }

    public RemoteKey(final String value) {
        setValue(value);
    }

    /**
     * Xmlタグ文字列を生成して返す。
     * 
     * @return XML文字列
     */
    public String toXml() {
        // Same element as toXmlElement with isProtocol fixed to false.
        return toXmlElement(false);
    }

    /**
     * Xmlタグ文字列を生成して返す。
     * 
     * @return XML文字列
     */
    public String toXmlElement(final boolean isProtocol) {
        return XmlTags.element(TAG, null, value, isProtocol);
    }
    
    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
