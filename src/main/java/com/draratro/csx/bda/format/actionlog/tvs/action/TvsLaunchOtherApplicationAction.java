/*
 * Holds the id of the launched application as a single string, marked mandatory and limited to 1
 * to 128 characters.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsLaunchOtherApplicationAction{
    /** idの最大文字数 */
    public static final int ID_MAX_LENGTH      = 128;
    /** idの最小文字数 */
    public static final int ID_MIN_LENGTH      = 1;

    /**
     * Starts null, so the mandatory id is unset until setId runs.
     */
    private String id = null;
    /**
     * 起動したアプリケーションのIDを返します
     * @return id
     */
    @Restriction(mandatory = true,
                max = ID_MAX_LENGTH,
                min = ID_MIN_LENGTH)
    public String getId() {
        return id;
    }

    /**
     * 起動したアプリケーションのIDをセットします
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

}
