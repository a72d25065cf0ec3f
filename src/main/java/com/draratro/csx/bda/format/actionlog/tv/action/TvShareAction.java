/*
 * Holds the fields of a share action log entry, a share type and a list of target ids, as a bean
 * with one getter and one setter per field. Each getter carries a Restriction annotation that
 * names its allowed set or bounds, and each setter stores the given value without checks.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

import java.util.List;

public class TvShareAction extends TvActionBase {
    private String shareType = null;
    private List<String> targetId = null;
    /**
     * These upper and lower bounds feed the Restriction annotation on getTargetId below.
     */
    public static final int TARGETID_MAX_LENGTH = 128;
    public static final int TARGETID_MIN_LENGTH = 1;

    public enum ShareType implements EnumBase {
        SNS("SNS"),
        NOTIFICATION("Notification"),
        OTHER("Other");

        private String value;

        private ShareType(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    public TvShareAction() {

    }

    @Restriction(clazz=ShareType.class, mandatory=true)
    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    @Restriction(max = TARGETID_MAX_LENGTH, min = TARGETID_MIN_LENGTH)
    public List<String> getTargetId() {
        return targetId;
    }

    public void setTargetId(List<String> targetId) {
        this.targetId = targetId;
    }

}
