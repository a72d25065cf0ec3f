/*
 * Describes the playback-alarm action log entry, with action type id 30 and eight keyed fields.
 * The constructor passes RESTRICTIONS to TVSAction.Base, and each chained setter stores one value
 * through setObject under its TVSWatchAlarmActionKey name. The setters check nothing themselves.
 * deviceType and deviceTypeName are separate keys with separate setters, so setting one leaves the
 * other unset.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * CSXの再生アラーム起動の型定義
 */
public class TVSWatchAlarmAction extends TVSAction.Base<TVSWatchAlarmAction>{

    /** アクションログキー要素 */
    public static enum TVSWatchAlarmActionKey implements CSXActionLogField.Key {

        /** 配置情報 */
        placement {
            // Each constant returns its own name from keyName; placement, id, idType and
            // deviceTypeName are the same strings that TVSTransferAction uses.
            @Override
            public String keyName() {
                return "placement"; //$NON-NLS-1$
            }
        },

        /** 配信ID */
        id {
            @Override
            public String keyName() {
                return "id"; //$NON-NLS-1$
            }
        },

        /** 配信IDタイプ */
        idType {
            @Override
            public String keyName() {
                return "idType"; //$NON-NLS-1$
            }
        },

        /** 機器種類 */
        deviceType {
            @Override
            public String keyName() {
                return "deviceType"; //$NON-NLS-1$
            }
        },

        /** デバイスタイプ名 */
        deviceTypeName {
            @Override
            public String keyName() {
                return "deviceTypeName"; //$NON-NLS-1$
            }
        },

        /** ボードタイプ    */
        boardType {
            @Override
            public String keyName() {
                return "boardType"; //$NON-NLS-1$
            }
        },

        /** アクセスネットワーク種別 */
        accessNetworkType {
            @Override
            public String keyName() {
                return "accessNetworkType"; //$NON-NLS-1$
            }
        },

        /** 予約フラグ */
        reservationFlag {
            @Override
            public String keyName() {
                return "reservationFlag"; //$NON-NLS-1$
            }
        },
    }

    private final static int ACTION_TYPE_ID = 30;
    /**
     * Eight entries, one per key in enum order; a new key needs an entry here as well.
     * reservationFlag is the only integer field, bounded by 0 and 1, and the only one with true as
     * second argument. Every string field passes null as its pattern, so this class limits none of
     * them to a fixed set of values.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
        new CSXActionLogField.RestrictionString(TVSWatchAlarmActionKey.placement, false, null, 1, 64),
        new CSXActionLogField.RestrictionString(TVSWatchAlarmActionKey.id, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSWatchAlarmActionKey.idType, false, null, 1, 32),
        new CSXActionLogField.RestrictionString(TVSWatchAlarmActionKey.deviceType, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSWatchAlarmActionKey.deviceTypeName, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSWatchAlarmActionKey.boardType, false, null, 1, 64),
        new CSXActionLogField.RestrictionString(TVSWatchAlarmActionKey.accessNetworkType, false, null, 1, 32),
        new CSXActionLogField.RestrictionInteger(TVSWatchAlarmActionKey.reservationFlag, true, 0, 1)};

    /**
     * CSX 再生アラーム起動アクションを作成します
     */
    public TVSWatchAlarmAction() {
        // Every instance hands the same static array to the base class.
        super(RESTRICTIONS);
    }

    /** {@inheritDoc} */
    @Override
    public int getActionTypeId() {
        // Fixed at 30 for every alarm action.
        return ACTION_TYPE_ID;
    }

    /**
     * アクセスネットワーク種別を設定します
     * @param accessNetworkType アクセスネットワーク種別
     * @return 自インスタンス
     */
    public TVSWatchAlarmAction setAccessNetworkType(String accessNetworkType) {
        setObject(TVSWatchAlarmActionKey.accessNetworkType.keyName(), accessNetworkType);
        // Returns this so calls chain, e.g. new
        // TVSWatchAlarmAction().setId(a).setReservationFlag(1).
        return this;
    }

    /**
     * ボードタイプを設定します
     * @param boardType ボードタイプ
     * @return 自インスタンス
     */
    public TVSWatchAlarmAction setBoardType(String boardType) {
        setObject(TVSWatchAlarmActionKey.boardType.keyName(), boardType);
        return this;
    }

    /**
     * 機器種類を設定します
     * @param deviceType 機器種類
     * @return 自インスタンス
     */
    public TVSWatchAlarmAction setDeviceType(String deviceType) {
        setObject(TVSWatchAlarmActionKey.deviceType.keyName(), deviceType);
        return this;
    }

    /**
     * デバイス種別名を設定します.
     * @param deviceTypeName デバイス種別名
     * @return 自インスタンス
     */
    public TVSWatchAlarmAction setDeviceTypeName(String deviceTypeName) {
        setObject(TVSWatchAlarmActionKey.deviceTypeName.keyName(), deviceTypeName);
        return this;
    }

    /**
     * 配信IDを設定します
     * @param id 配信ID
     * @return 自インスタンス
     */
    public TVSWatchAlarmAction setId(String id) {
        setObject(TVSWatchAlarmActionKey.id.keyName(), id);
        return this;
    }

    /**
     * 配信IDタイプを設定します
     * @param idType 配信IDタイプ
     * @return 自インスタンス
     */
    public TVSWatchAlarmAction setIdType(String idType) {
        setObject(TVSWatchAlarmActionKey.idType.keyName(), idType);
        return this;
    }

    /**
     * 配置情報を設定します
     * @param placement 配置情報
     * @return 自インスタンス
     */
    public TVSWatchAlarmAction setPlacement(String placement) {
        setObject(TVSWatchAlarmActionKey.placement.keyName(), placement);
        return this;
    }

   /**
    * 予約フラグを設定します
    * @param reservationFlag 予約フラグ
    * @return 自インスタンス
    */
   public TVSWatchAlarmAction setReservationFlag(Integer reservationFlag) {
       // Takes an Integer to match the RestrictionInteger declared for reservationFlag; this
       // setter does no range check of its own, so a value outside 0 to 1 still reaches setObject.
       setObject(TVSWatchAlarmActionKey.reservationFlag.keyName(), reservationFlag);
       return this;
   }
}
