/*
 * Describes the transfer-completed action log entry, with action type id 51 and six keyed fields.
 * The constructor passes RESTRICTIONS to TVSAction.Base, and each chained setter writes one value
 * through setObject under a TVSTransferActionKey name. The key strings id and deviceTypeName are
 * the same strings the stop and watch-alarm actions use, so those fields share names across action
 * types.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * CSXの動画転送終了の型定義
 */
public class TVSTransferAction extends TVSAction.Base<TVSTransferAction> {

    /** アクションログキー要素 */
    public static enum TVSTransferActionKey implements CSXActionLogField.Key {

        /** 転送成功フラグ */
        transferFlag {
            // Each constant returns its own name from keyName, which is the string the matching
            // setter passes to setObject.
            @Override
            public String keyName() {
                return "transferFlag"; //$NON-NLS-1$
            }
        },

        /** 配信IDタイプ */
        idType {
            @Override
            public String keyName() {
                return "idType"; //$NON-NLS-1$
            }
        },

        /** 配信ID */
        id {
            @Override
            public String keyName() {
                return "id"; //$NON-NLS-1$
            }
        },

        /** 転送先ストレージ名 */
        transferToStorage {
            @Override
            public String keyName() {
                return "transferToStorage"; //$NON-NLS-1$
            }
        },

        /** コンテンツ配置情報 */
        placement {
            @Override
            public String keyName() {
                return "placement"; //$NON-NLS-1$
            }
        },

        /** デバイスタイプ名 */
        deviceTypeName {
            @Override
            public String keyName() {
                return "deviceTypeName"; //$NON-NLS-1$
            }
        },
    }

    private final static int ACTION_TYPE_ID = 51;
    /**
     * Six entries, one per key in enum order; a new key needs an entry here as well. transferFlag
     * is the only integer field and the only one with true as second argument, bounded by 0 and 1.
     * Each string field passes null as its pattern, followed by explicit numbers.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
        new CSXActionLogField.RestrictionInteger(TVSTransferActionKey.transferFlag, true, 0, 1),
        new CSXActionLogField.RestrictionString(TVSTransferActionKey.idType, false, null, 1, 32),
        new CSXActionLogField.RestrictionString(TVSTransferActionKey.id, false, null, 1, 128),
        new CSXActionLogField.RestrictionString(TVSTransferActionKey.transferToStorage, false, null, 1, 32),
        new CSXActionLogField.RestrictionString(TVSTransferActionKey.placement, false, null, 1, 64),
        new CSXActionLogField.RestrictionString(TVSTransferActionKey.deviceTypeName, false, null, 1, 128)};

    /**
     * CSX 動画転送終了アクションを作成します
     */
    public TVSTransferAction() {
        // All instances pass the same static array to the base class.
        super(RESTRICTIONS);
    }

    /** {@inheritDoc} */
    @Override
    public int getActionTypeId() {
        // Fixed at 51, whatever the field values.
        return ACTION_TYPE_ID;
    }

    /**
     * デバイスタイプ名を設定します
     * @param deviceTypeName デバイスタイプ名
     * @return 自インスタンス
     */
    public TVSTransferAction setDeviceTypeName(String deviceTypeName) {
        setObject(TVSTransferActionKey.deviceTypeName.keyName(), deviceTypeName);
        return this;
    }

    /**
     * 配信IDを設定します。
     * @param id 配信ID
     * @return 自インスタンス
     */
    public TVSTransferAction setId(String id) {
        setObject(TVSTransferActionKey.id.keyName(), id);
        return this;
    }

    /**
     * 配信IDタイプを設定します。
     * @param idType 配信IDタイプ
     * @return 自インスタンス
     */
    public TVSTransferAction setIdType(String idType) {
        setObject(TVSTransferActionKey.idType.keyName(), idType);
        return this;
    }

    /**
     * コンテンツ配置情報を設定します。
     * @param placement コンテンツ配置情報
     * @return 自インスタンス
     */
    public TVSTransferAction setPlacement(String placement) {
        setObject(TVSTransferActionKey.placement.keyName(), placement);
        return this;
    }

    /**
     * 転送成功のフラグを設定します
     * @param transferFlag 転送成功のフラグ
     * @return 自インスタンス
     */
    public TVSTransferAction setTransferFlag(Integer transferFlag) {
        // An Integer rather than a boolean; the restriction declares bounds 0 and 1, while this
        // setter stores whatever Integer it is given.
        setObject(TVSTransferActionKey.transferFlag.keyName(), transferFlag);
        return this;
    }

    /**
     * 転送先のストレージ名を設定します。
     * @param transferToStorage 転送先のストレージ名
     * @return 自インスタンス
     */
    public TVSTransferAction setTransferToStorage(String transferToStorage) {
        setObject(TVSTransferActionKey.transferToStorage.keyName(), transferToStorage);
        return this;
    }
}
