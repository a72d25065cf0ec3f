/*
 * Records a click as four strings: content type, screen id, start point and target id. Each getter
 * pairs a length bound from the constants below with its @Restriction, and only target id is
 * marked mandatory. Setters assign without checks, so limits live only in the annotations.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsClickAction {

    @Restriction(max = CONTENT_TYPE_MAX_LENGTH, min = CONTENT_TYPE_MIN_LENGTH)
    public String getContentType() {
        return contentType;
    }
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    @Restriction(max = SCREENID_MAX_LENGTH, min = SCREENID_MIN_LENGTH)
    public String getScreenId() {
        return screenId;
    }
    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }
    @Restriction(max = START_FROM_MAX_LENGTH, min = START_FROM_MIN_LENGTH)
    public String getStartFrom() {
        return startFrom;
    }
    public void setStartFrom(String startFrom) {
        this.startFrom = startFrom;
    }
    /**
     * Target id is the one mandatory field here. Its upper bound of 64 is half the 128 allowed for
     * content type and screen id, so an id of 65 characters exceeds it.
     */
    @Restriction(mandatory = true, max = TARGETID_MAX_LENGTH, min = TARGETID_MIN_LENGTH)
    public String getTargetId() {
        return targetId;
    }
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

	/** content_typeの最大文字数 */
	public static final int CONTENT_TYPE_MAX_LENGTH      = 128;
	/** content_typeの最小文字数 */
	public static final int CONTENT_TYPE_MIN_LENGTH      = 1;
	/** screen_idの最大文字数 */
	public static final int SCREENID_MAX_LENGTH      = 128;
	/** screen_idの最小文字数 */
	public static final int SCREENID_MIN_LENGTH      = 1;
	/** start_fromの最大文字数 */
	public static final int START_FROM_MAX_LENGTH      = 64;
	/** start_fromの最小文字数 */
	public static final int START_FROM_MIN_LENGTH      = 1;
	/** target_idの最大文字数 */
	public static final int TARGETID_MAX_LENGTH      = 64;
	/** target_idの最小文字数 */
	public static final int TARGETID_MIN_LENGTH      = 1;

    /**
     * Every field starts null, so a new instance leaves the mandatory target id unset until
     * setTargetId is called.
     */
    private String screenId = null;
    private String targetId = null;
    private String contentType = null;
    private String startFrom = null;

}
