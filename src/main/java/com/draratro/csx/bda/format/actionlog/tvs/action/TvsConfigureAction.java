/*
 * Carries a mandatory id of 1 to 128 characters and an optional result of 1 to 256 characters,
 * both held as plain strings whose setters assign without checks.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsConfigureAction {

    @Restriction(mandatory = true, max = ID_MAX_LENGTH, min = ID_MIN_LENGTH)
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    @Restriction(max = RESULT_MAX_LENGTH, min = RESULT_MIN_LENGTH)
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }

    public static final int ID_MAX_LENGTH      = 128;
    public static final int ID_MIN_LENGTH      = 1;
    public static final int RESULT_MAX_LENGTH      = 256;
    public static final int RESULT_MIN_LENGTH      = 1;

    /**
     * Both start null, so the mandatory id stays unset until setId runs.
     */
    private String id = null;
    private String result = null;
}
