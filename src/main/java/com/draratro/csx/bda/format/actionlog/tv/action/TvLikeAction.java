/*
 * Like action that adds a required flag whose bounds are the UNLIKE and LIKE constants.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * Tvライクログのデータ項目（「コンテンツに対するライクアクション」）
 */
public class TvLikeAction extends TvActionBase {

    /** 未行為設定値 */
    public static final int UNLIKE = 0;
    /** 行為設定値 */
    public static final int LIKE = 1;

    /**
     * A boxed Integer, so an unset flag is null and stays distinct from UNLIKE (0); its declared
     * range is 0 to 1.
     */
    private Integer likeFlag = null;

    /**
     * @return 行為フラグ
     */
    @Restriction(mandatory=true, min = UNLIKE, max = LIKE)
    public Integer getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(Integer likeFlag) {
        this.likeFlag = likeFlag;
    }

}
