/*
 * Describes the VoD playback-stop action log entry: action type id 1016, eleven keyed fields and
 * one restriction per field. The constructor hands the shared RESTRICTIONS array to
 * TVSAction.Base. Each chained setter stores one value through setObject under the matching
 * TVSStopActionKey name, so field names and restrictions both hang off the same enum. The setters
 * do no checking themselves; the restriction list is the only place in this class where the shape
 * of a value is declared.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * CSX の VoD 再生停止の型定義
 */
public class TVSStopAction extends TVSAction.Base<TVSStopAction> {

    /** アクションタイプID */
    private final static int ACTION_TYPE_ID = 1016;
    /** アクションログ文字列要素のフォーマット(正規表現) */
    private static final String REGEX_POSITION = "^[0-9]{2}:[0-9]{2}:[0-9]{2}$";
    /** アクションログ文字列要素のフォーマット(正規表現) */
    private static final String REGEX_TIME = "^[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}$";
    /**
     * One restriction per TVSStopActionKey constant, in enum order, so a new key needs a new entry
     * here too. startPosition and stopPosition use REGEX_POSITION, which requires two digits in
     * each of three colon-separated parts: 01:05:30 matches but 1:05:30 does not, and since only
     * digits are checked, 99:99:99 also matches. startTime and stopTime use REGEX_TIME, which
     * requires a four-digit year, a two-digit month and day, a literal T and the same hh:mm:ss
     * shape; the anchors reject a trailing Z, fraction or offset. stopBy gets no pattern, so
     * nothing here limits it to user, system or error.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
        new CSXActionLogField.RestrictionString(TVSStopActionKey.outputType, false, null, 1, 32),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.resolution, false, null, 1, 64),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.startTime, false, REGEX_TIME, 0, 0),
        new CSXActionLogField.RestrictionInteger(TVSStopActionKey.timezoneOffset, false, -12, 12),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.startPosition, false, REGEX_POSITION, 0, 0),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.stopPosition, false, REGEX_POSITION, 0, 0),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.stopBy, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.stopTime, false, REGEX_TIME, 0, 0),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.charge, false, null, 1, 32),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.id, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSStopActionKey.deviceTypeName, false, null, 1, 128)};

    /**
     * CSX VoD 再生停止アクションを作成する.
     */
    public TVSStopAction() {
        // Every instance hands the same static array to the base class, so a change to it would
        // affect all TVSStopAction objects.
        super(RESTRICTIONS);
    }

    /** {@inheritDoc} */
    @Override
    public int getActionTypeId() {
        // Fixed at 1016 for every stop action, whichever fields were set.
        return ACTION_TYPE_ID;
    }

    /**
     * PPV課金金額, PPV料金(円)を設定します.
     * @param charge PPV課金金額, PPV料金(円)
     * @return 自インスタンス
     */
    public TVSStopAction setCharge(String charge) {
        // The amount is kept as a string under the key name charge, and its restriction is a
        // string one, so nothing here requires digits.
        setObject(TVSStopActionKey.charge.keyName(), charge);
        // Returning this lets the setters chain, e.g. new TVSStopAction().setId(a).setStopBy(b).
        return this;
    }

    /**
     * デバイス種別名を設定します.
     * @param deviceTypeName デバイス種別名
     * @return 自インスタンス
     */
    public TVSStopAction setDeviceTypeName(String deviceTypeName) {
        setObject(TVSStopActionKey.deviceTypeName.keyName(), deviceTypeName);
        return this;
    }

    /**
     * 動画識別子を設定します.
     * @param id 動画識別子
     * @return 自インスタンス
     */
    public TVSStopAction setId(String id) {
        setObject(TVSStopActionKey.id.keyName(), id);
        return this;
    }

    /**
     * 出力種別を設定します.
     * @param outputType 出力種別
     * @return 自インスタンス
     */
    public TVSStopAction setOutputType(String outputType) {
        setObject(TVSStopActionKey.outputType.keyName(), outputType);
        return this;
    }

    /**
     * リクエストしたプレースメント解像度を設定します.
     * @param resolution リクエストしたプレースメント解像度
     * @return 自インスタンス
     */
    public TVSStopAction setResolution(String resolution) {
        setObject(TVSStopActionKey.resolution.keyName(), resolution);
        return this;
    }

    /**
     * 開始位置を設定します.
     * @param startPosition 開始位置
     * @return 自インスタンス
     */
    public TVSStopAction setStartPosition(String startPosition) {
        // Expected in the hh:mm:ss shape that REGEX_POSITION describes; the setter itself passes
        // any string straight to setObject.
        setObject(TVSStopActionKey.startPosition.keyName(), startPosition);
        return this;
    }

    /**
     * 再生開始時刻（UTC）を設定します.
     * @param startTime 再生開始時刻（UTC）
     * @return 自インスタンス
     */
    public TVSStopAction setStartTime(String startTime) {
        // Expected as a bare timestamp in the REGEX_TIME shape; a value ending in Z or +09:00 does
        // not match that pattern.
        setObject(TVSStopActionKey.startTime.keyName(), startTime);
        return this;
    }

    /**
     * 再生停止理由(user:usersが停止した場合、system:再生停止時刻を迎えて停止した場合、error:エラーによる停止、の何れか)を設定します.
     * @param stopBy 再生停止理由(user:usersが停止した場合、system:再生停止時刻を迎えて停止した場合、error:エラーによる停止、の何れか)
     * @return 自インスタンス
     */
    public TVSStopAction setStopBy(String stopBy) {
        setObject(TVSStopActionKey.stopBy.keyName(), stopBy);
        return this;
    }

    /**
     * 停止位置を設定します.
     * @param stopPosition 停止位置
     * @return 自インスタンス
     */
    public TVSStopAction setStopPosition(String stopPosition) {
        setObject(TVSStopActionKey.stopPosition.keyName(), stopPosition);
        return this;
    }

    /**
     * 再生停止時刻（UTC）を設定します.
     * @param stopTime 再生停止時刻（UTC）
     * @return 自インスタンス
     */
    public TVSStopAction setStopTime(String stopTime) {
        setObject(TVSStopActionKey.stopTime.keyName(), stopTime);
        return this;
    }

    /**
     * タイムゾーン オフセットを設定します.
     * @param timezoneOffset タイムゾーン オフセット
     * @return 自インスタンス
     */
    public TVSStopAction setTimezoneOffset(Integer timezoneOffset) {
        // Takes an Integer because this is the one field whose restriction is a
        // RestrictionInteger, declared with -12 and 12; all other fields of this action are
        // strings.
        setObject(TVSStopActionKey.timezoneOffset.keyName(), timezoneOffset);
        return this;
    }

    /** アクションログキー要素 */
    public static enum TVSStopActionKey implements CSXActionLogField.Key {

        /** 出力種別 */
        outputType {
            // Each constant overrides keyName to return its own identifier, which is the string
            // setObject receives and the key its restriction names.
            @Override
            public String keyName() {
                return "outputType"; //$NON-NLS-1$
            }
        },

        /** リクエストしたプレースメント解像度 */
        resolution {
            @Override
            public String keyName() {
                return "resolution"; //$NON-NLS-1$
            }
        },

        /** 再生開始時刻（UTC） */
        startTime {
            @Override
            public String keyName() {
                return "startTime"; //$NON-NLS-1$
            }
        },

        /** タイムゾーン オフセット */
        timezoneOffset {
            @Override
            public String keyName() {
                return "timezoneOffset"; //$NON-NLS-1$
            }
        },

        /** 開始位置 */
        startPosition {
            @Override
            public String keyName() {
                return "startPosition"; //$NON-NLS-1$
            }
        },

        /** 停止位置 */
        stopPosition {
            @Override
            public String keyName() {
                return "stopPosition"; //$NON-NLS-1$
            }
        },

        /** 再生停止理由(user:usersが停止した場合、system:再生停止時刻を迎えて停止した場合、error:エラーによる停止、の何れか) */
        stopBy {
            @Override
            public String keyName() {
                return "stopBy"; //$NON-NLS-1$
            }
        },

        /** 再生停止時刻（UTC） */
        stopTime {
            @Override
            public String keyName() {
                return "stopTime"; //$NON-NLS-1$
            }
        },

        /** PPV課金金額, PPV料金(円) */
        charge {
            @Override
            public String keyName() {
                return "charge"; //$NON-NLS-1$
            }
        },

        /** 動画識別子 */
        id {
            @Override
            public String keyName() {
                return "id"; //$NON-NLS-1$
            }
        },

        /** デバイス種別名 */
        deviceTypeName {
            @Override
            public String keyName() {
                return "deviceTypeName"; //$NON-NLS-1$
            }
        }
    }
}
