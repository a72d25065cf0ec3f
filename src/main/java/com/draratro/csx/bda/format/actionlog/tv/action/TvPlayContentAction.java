/*
 * Carries the action data for a rendering-state log as eleven String fields, each null until its
 * setter runs and each getter annotated with a @Restriction. It stands alone rather than extending
 * TvActionBase, so it declares its own placement with the same min 1 and max 64. The type field is
 * tied to the nested Type enum. The player and the four input/output device pairs (id, type, type
 * name and model name) each take their bounds from a matching pair of constants. Every setter does
 * nothing but assign its field.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Tv コンテンツのレンダリング状態の変化時に送信するログ<br>
 * 「アプリケーションコンテンツに対するレンダリング状態通知」
 */
public class TvPlayContentAction {

    /**
     * Placement keeps the upper bound of 64 used by TvActionBase, while every other bounded field
     * here allows up to 128.
     */
    public static final int PLACEMENT_MIN_LENGTH = 1;
    public static final int PLACEMENT_MAX_LENGTH = 64;
    public static final int PLAYER_MIN_LENGTH = 1;
    public static final int PLAYER_MAX_LENGTH = 128;
    /**
     * Input and output devices get separate constants with equal values, so the bound for either
     * side can be changed on its own.
     */
    public static final int INPUT_DEVICE_ID_MIN_LENGTH = 1;
    public static final int INPUT_DEVICE_ID_MAX_LENGTH = 128;
    public static final int OUTPUT_DEVICE_ID_MIN_LENGTH = 1;
    public static final int OUTPUT_DEVICE_ID_MAX_LENGTH = 128;
    public static final int INPUT_DEVICE_TYPE_MIN_LENGTH = 1;
    public static final int INPUT_DEVICE_TYPE_MAX_LENGTH = 128;
    public static final int OUTPUT_DEVICE_TYPE_MIN_LENGTH = 1;
    public static final int OUTPUT_DEVICE_TYPE_MAX_LENGTH = 128;
    public static final int INPUT_DEVICE_TYPE_NAME_MIN_LENGTH = 1;
    public static final int INPUT_DEVICE_TYPE_NAME_MAX_LENGTH = 128;
    public static final int OUTPUT_DEVICE_TYPE_NAME_MIN_LENGTH = 1;
    public static final int OUTPUT_DEVICE_TYPE_NAME_MAX_LENGTH = 128;
    public static final int INPUT_DEVICE_MODEL_NAME_MIN_LENGTH = 1;
    public static final int INPUT_DEVICE_MODEL_NAME_MAX_LENGTH = 128;
    public static final int OUTPUT_DEVICE_MODEL_NAME_MIN_LENGTH = 1;
    public static final int OUTPUT_DEVICE_MODEL_NAME_MAX_LENGTH = 128;

    private String type = null;
    /**
     * Duplicates the placement field of TvActionBase, because this class has no superclass other
     * than Object.
     */
    private String placement = null;
    private String player = null;
    /**
     * From here the device fields run in input/output pairs that match the constant pairs above.
     */
    private String inputDeviceId = null;
    private String outputDeviceId = null;
    private String inputDeviceType = null;
    private String outputDeviceType = null;
    private String inputDeviceTypeName = null;
    private String outputDeviceTypeName = null;
    private String inputDeviceModelName = null;
    private String outputDeviceModelName = null;

    /**
     * @return レンダリング状態のタイプ
     */
    @Restriction(clazz = Type.class)
    public String getType() {
        // Returns the stored String as it is; nothing in this class compares it to Type.
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return 実行した場所/方法
     */
    @Restriction(min = PLACEMENT_MIN_LENGTH, max = PLACEMENT_MAX_LENGTH)
    public String getPlacement() {
        return placement;
    }

    /**
     * Accepts null or an empty string; the bounds of 1 to 64 appear only on the getter's
     * annotation.
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * @return プレイヤー情報（プレイヤーアプリケーション名）
     */
    @Restriction(min = PLAYER_MIN_LENGTH, max = PLAYER_MAX_LENGTH)
    public String getPlayer() {
        // The player name is bounded from 1 to 128, twice the upper bound of placement.
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    /**
     * @return 入力機器固有のID
     */
    @Restriction(min = INPUT_DEVICE_ID_MIN_LENGTH, max = INPUT_DEVICE_ID_MAX_LENGTH)
    public String getInputDeviceId() {
        return inputDeviceId;
    }

    /**
     * All eight device setters follow the same pattern: plain assignment with no trimming or
     * length check.
     */
    public void setInputDeviceId(String inputDeviceId) {
        this.inputDeviceId = inputDeviceId;
    }

    /**
     * @return 出力機器固有のID
     */
    @Restriction(min = OUTPUT_DEVICE_ID_MIN_LENGTH, max = OUTPUT_DEVICE_ID_MAX_LENGTH)
    public String getOutputDeviceId() {
        return outputDeviceId;
    }

    public void setOutputDeviceId(String outputDeviceId) {
        this.outputDeviceId = outputDeviceId;
    }

    /**
     * @return 入力機器の機器種別
     */
    @Restriction(min = INPUT_DEVICE_TYPE_MIN_LENGTH, max = INPUT_DEVICE_TYPE_MAX_LENGTH)
    public String getInputDeviceType() {
        // Type and type name are separate strings, and nothing in this class links one to the
        // other.
        return inputDeviceType;
    }

    public void setInputDeviceType(String inputDeviceType) {
        this.inputDeviceType = inputDeviceType;
    }

    /**
     * @return 出力機器の機器種別
     */
    @Restriction(min = OUTPUT_DEVICE_TYPE_MIN_LENGTH, max = OUTPUT_DEVICE_TYPE_MAX_LENGTH)
    public String getOutputDeviceType() {
        return outputDeviceType;
    }

    public void setOutputDeviceType(String outputDeviceType) {
        this.outputDeviceType = outputDeviceType;
    }

    /**
     * @return 入力機器の機器種別名
     */
    @Restriction(min = INPUT_DEVICE_TYPE_NAME_MIN_LENGTH, max = INPUT_DEVICE_TYPE_NAME_MAX_LENGTH)
    public String getInputDeviceTypeName() {
        return inputDeviceTypeName;
    }

    public void setInputDeviceTypeName(String inputDeviceTypeName) {
        this.inputDeviceTypeName = inputDeviceTypeName;
    }

    /**
     * @return 出力機器の機器種別名
     */
    @Restriction(min = OUTPUT_DEVICE_TYPE_NAME_MIN_LENGTH, max = OUTPUT_DEVICE_TYPE_NAME_MAX_LENGTH)
    public String getOutputDeviceTypeName() {
        return outputDeviceTypeName;
    }

    public void setOutputDeviceTypeName(String outputDeviceTypeName) {
        this.outputDeviceTypeName = outputDeviceTypeName;
    }

    /**
     * @return 入力機器の機器モデル名
     */
    @Restriction(min = INPUT_DEVICE_MODEL_NAME_MIN_LENGTH, max = INPUT_DEVICE_MODEL_NAME_MAX_LENGTH)
    public String getInputDeviceModelName() {
        return inputDeviceModelName;
    }

    public void setInputDeviceModelName(String inputDeviceModelName) {
        this.inputDeviceModelName = inputDeviceModelName;
    }

    /**
     * @return 出力機器の機器モデル名
     */
    @Restriction(min = OUTPUT_DEVICE_MODEL_NAME_MIN_LENGTH, max = OUTPUT_DEVICE_MODEL_NAME_MAX_LENGTH)
    public String getOutputDeviceModelName() {
        return outputDeviceModelName;
    }

    public void setOutputDeviceModelName(String outputDeviceModelName) {
        this.outputDeviceModelName = outputDeviceModelName;
    }

    /**
     * TvPlayContentAction定義<br>
     * タイプ 列挙値定義
     */
    public enum Type implements EnumBase {
        /**
         * The first three constants mirror TvPlayAction.OutputType with a TYPE_ prefix, while
         * MAINUNIT and RENDERER appear only here.
         */
        TYPE_SELF("TYPE_SELF"),
        TYPE_DLNA("TYPE_DLNA"),
        TYPE_DLF("TYPE_DLF"),
        TYPE_MAINUNIT("TYPE_MAINUNIT"),
        TYPE_RENDERER("TYPE_RENDERER"),
        ;

        private String value;

        /**
         * Each constant passes its own name, so the stored value always equals name().
         */
        private Type(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            // Returns the stored value; for example, TYPE_RENDERER yields TYPE_RENDERER.
            return this.value;
        }

    }

}
