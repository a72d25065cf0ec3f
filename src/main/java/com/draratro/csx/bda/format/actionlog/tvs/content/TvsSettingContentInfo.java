/*
 * Carries a setting's id, a single result string and a list of results, all null by default. The
 * getters declare length bounds through Restriction without marking any field mandatory, and the
 * setters assign without checking.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

import java.util.List;

/**
 * {@link TvsSettingContent}のinfo部
 */
public class TvsSettingContentInfo {

    public static final int ID_MAX_LENGTH = 128;

    public static final int RESULT_MAX_LENGTH = 256;

    /**
     * The list getter takes its bounds from these RESULTS_VALUE constants, 1 to 256, the same
     * range as the single result.
     */
    public static final int RESULTS_VALUE_MAX_LENGTH = 256;

    public static final int ID_MIN_LENGTH = 1;

    public static final int RESULT_MIN_LENGTH = 1;

    public static final int RESULTS_VALUE_MIN_LENGTH = 1;

    private String id = null;

    private String result = null;

    /**
     * The list is held by reference. setResults keeps the caller's list and getResults hands back
     * that same list, so later changes made by either side show through this object.
     */
    private List<String> results = null;

    /**
     * 設定ID
     *
     * @return id
     */
    @Restriction(min = ID_MIN_LENGTH, max = ID_MAX_LENGTH)
    public String getId() {
        return id;
    }

    /**
     * @param id セットする id
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * 設定値
     *
     * @return result
     */
    @Restriction(min = RESULT_MIN_LENGTH, max = RESULT_MAX_LENGTH)
    public String getResult() {
        return result;
    }

    /**
     * @param result セットする result
     */
    public void setResult(final String result) {
        this.result = result;
    }

    /**
     * @return results
     */
    @Restriction(min = RESULTS_VALUE_MIN_LENGTH, max = RESULTS_VALUE_MAX_LENGTH)
    public List<String> getResults() {
        return results;
    }

    /**
     * @param results セットする results
     */
    public void setResults(final List<String> results) {
        this.results = results;
    }

}
