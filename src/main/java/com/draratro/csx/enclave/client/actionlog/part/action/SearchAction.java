/*
 * Search action base that fixes the action type to SEARCH and stores three Msg fields under string
 * keys in the inherited msg map. Total response time is kept as a Long, while cache hit and
 * response time are kept as strings. Each setter puts one entry, and each getter reads it back
 * through ActionLogCaster, tagged with Msg indexes 1 to 3.
 */
package com.draratro.csx.enclave.client.actionlog.part.action;

import com.draratro.csx.enclave.client.actionlog.annotation.TSVMsgIndex;
import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;
import com.draratro.csx.enclave.client.actionlog.part.ActionPart;
import com.draratro.csx.enclave.client.actionlog.part.ActionPart.ActionTypeId;
import com.draratro.csx.enclave.client.actionlog.util.ActionLogCaster;

/**
 * <p>
 * アクションログ フォーマットの メッセージ要素を構築するクラスをサーチアクションと呼ぶ。<br>
 * 本クラスは、SearchActionの設計を支援する抽象クラスである。<br>
 * <p>
 *
 * @see ActionPart
 */
public abstract class SearchAction extends ActionPart {

    /**
     * Upper bound given to getResponseTime's rule, alongside min 0.
     */
    public static final int RESPONSE_TIME_MAX_LENGTH = 1024;
    /**
     * Upper bound given to getCacheHit's rule.
     */
    public static final int CACHE_HIT_MAX_LENGTH = 1024;

    /** 総合応答時間 */
    private static final String TOTAL_RESPONSE_TIME = "TotalResponseTime";
    /** キャッシュヒット */
    private static final String CACHE_HIT = "CacheHit";
    /** 応答時間 */
    private static final String RESPONSE_TIME = "ResponseTime";

    public SearchAction() {
        setActionTypeId(ActionTypeId.SEARCH);
    }

    /**
     * 総合応答時間
     * 
     * @param totalResponseTime 総合応答時間
     */
    public final void setTotalResponseTime(Long totalResponseTime) {
        // Calling again replaces the earlier value rather than adding an entry, so these three
        // keys add at most three entries toward Part's 999-entry limit.
        putMsg(TOTAL_RESPONSE_TIME, totalResponseTime);
    }

    /**
     * 総合応答時間
     * 
     * @return 総合応答時間
     */
    @TSVMsgIndex(1)
    @ValidateActionLog(min = 0)
    public final Long getTotalResponseTime() {
        return ActionLogCaster.object2Long(getMsg(TOTAL_RESPONSE_TIME));
    }

    /**
     * キャッシュヒット
     * 
     * @param cacheHit キャッシュヒット
     */
    public final void setCacheHit(String cacheHit) {
        putMsg(CACHE_HIT, cacheHit);
    }

    /**
     * キャッシュヒット
     * 
     * @return キャッシュヒット
     */
    @TSVMsgIndex(2)
    @ValidateActionLog(min = 0, max = CACHE_HIT_MAX_LENGTH)
    public final String getCacheHit() {
        return ActionLogCaster.object2String(getMsg(CACHE_HIT));
    }

    /**
     * 応答時間
     * 
     * @param responseTime 応答時間
     */
    public final void setResponseTime(String responseTime) {
        putMsg(RESPONSE_TIME, responseTime);
    }

    /**
     * 応答時間
     * 
     * @return 応答時間
     */
    @TSVMsgIndex(3)
    @ValidateActionLog(min = 0, max = RESPONSE_TIME_MAX_LENGTH)
    public final String getResponseTime() {
        return ActionLogCaster.object2String(getMsg(RESPONSE_TIME));
    }

    /**
     * アクション固有のメッセージ要素に動的なバリデートルールを設定する<br>
     * 固定値でバリデートルールが判断できる場合は、フィールド定数またはアノテーションを利用する。<br>
     * ex) このフィールドだけ値を欠損してもOKなど<br>
     *
     * @return true: 整合性保証 / false 整合性保証されない
     */
    @Override
    public final boolean validateMsg() {
        // Always true, so this class adds no rule beyond the checks in Part.validate.
        return true;
    }

}
