/*
 * Extends the shared Terminate action with a duration field. The constructor registers one
 * restriction for that field through addRestrictions, and the overriding setDuration stores the
 * value under the key name duration.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

/**
 * CSXの動画終了の型定義
 */
public class TVSTerminateAction extends CSXActionLog.Terminate implements TVSAction.IBase<TVSTerminateAction> {

    /** アクションログキー要素 */
    public static enum TVSTerminateActionKey implements CSXActionLogField.Key {

        /** 再生時間 */
        duration {
            @Override
            public String keyName() {
                return "duration"; //$NON-NLS-1$
            }
        },
    }
    /**
     * Long.MIN_VALUE and Long.MAX_VALUE span every long, so neither bound excludes any duration
     * value.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[]{
        new CSXActionLogField.RestrictionLong(TVSTerminateActionKey.duration, true, Long.MIN_VALUE, Long.MAX_VALUE)};

    /**
     * 再生時間
     * @param duration 再生時間
     * @return 自インスタンス
     */
    @Override
    public TVSTerminateAction setDuration(Long duration) {
        setObject(TVSTerminateActionKey.duration.keyName(), duration);
        return this;
    }

    /** コンストラクタ */
    public TVSTerminateAction() {
        addRestrictions(RESTRICTIONS);
    }
}
