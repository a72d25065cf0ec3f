/*
 * Holds an optional integer saying where a notification came from. Its getter ties the allowed
 * numbers to the NotifyFrom constants.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsNotifyAction {

    /**
     * SEND_TO_OS is 0 and CLICK_BY_USER is 1. setNotifyFrom takes the integer itself, not the
     * enum.
     */
    public static enum NotifyFrom implements EnumBase{
        SEND_TO_OS(0),
        CLICK_BY_USER(1);

        private Integer value;

        NotifyFrom(Integer value){
        	this.value = value;
        }

		@Override
		public Integer getValue() {
			return this.value;
		}
    }

    @Restriction(clazz = NotifyFrom.class)
    public Integer getNotifyFrom() {
        return notifyFrom;
    }
    public void setNotifyFrom(Integer notifyFrom) {
        this.notifyFrom = notifyFrom;
    }

    private Integer notifyFrom = null;
}
