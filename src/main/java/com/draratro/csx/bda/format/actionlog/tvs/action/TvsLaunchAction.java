/*
 * Records an app launch as a start point, a screen id and a list of language codes. The two
 * strings carry length bounds, and the list carries a size cap plus a per-element pattern, all
 * declared through @Restriction from the constants below.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

import java.util.List;

public class TvsLaunchAction {

    @Restriction(max = STARTFROM_MAX_LENGTH, min = STARTFROM_MIN_LENGTH)
    public String getStartFrom() {
        return startFrom;
    }
    public void setStartFrom(String startFrom) {
        this.startFrom = startFrom;
    }
    @Restriction(max = SCREENID_MAX_LENGTH, min = SCREENID_MIN_LENGTH)
    public String getScreenId() {
        return screenId;
    }
    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }
    /**
     * At most five codes are allowed, each held to LANGUAGE_CODE_REGEX. For example, eng matches,
     * while en (too short) and ENG (upper case) do not.
     */
    @Restriction(maxListSize = LANGUAGE_CODE_LIST_MAX, regex = LANGUAGE_CODE_REGEX )
    public List<String> getLanguageCodeList() {
        return languageCodeList;
    }
    /**
     * The list reference is stored as given, not copied, so later changes the caller makes to that
     * list show through the getter.
     */
    public void setLanguageCodeList(List<String> languageCodeList) {
        this.languageCodeList = languageCodeList;
    }

    /** startFromの最大文字数 */
	public static final int STARTFROM_MAX_LENGTH      = 64;
	/** startFromの最小文字数 */
	public static final int STARTFROM_MIN_LENGTH      = 1;
	/** screen_idの最大文字数 */
	public static final int SCREENID_MAX_LENGTH      = 128;
	/** screen_idの最小文字数 */
	public static final int SCREENID_MIN_LENGTH      = 1;
	/** languageCodeListの最大数 */
	public static final int LANGUAGE_CODE_LIST_MAX      = 5;
	/** languageCodeListの各要素の正規表現 */
	public static final String LANGUAGE_CODE_REGEX      = "^[a-z]{3}$";

    /**
     * All three start null, and the list is not created empty, so callers reading the list must
     * handle null.
     */
    private String startFrom = null;
    private String screenId = null;
    private List<String> languageCodeList = null;
}
