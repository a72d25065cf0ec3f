/*
 * Holds an optional integer confirm flag. The getter names ConfirmFlag in @Restriction, tying the
 * integer to that enum's values.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsLikeCdnAction {

    /**
     * NOT_CONFIRM is 0 and CONFIRM is 1. The field stores the integer, so pass getValue() of a
     * constant to the setter.
     */
    public static enum ConfirmFlag implements EnumBase{
        NOT_CONFIRM(0),
        CONFIRM(1);

        private Integer value;

        ConfirmFlag(Integer value){
        	this.value = value;
        }

		@Override
		public Integer getValue() {
			return this.value;
		}
    }

    @Restriction(clazz = ConfirmFlag.class)
    public Integer getConfirmFlag() {
        return confirmFlag;
    }
    public void setConfirmFlag(Integer confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    private Integer confirmFlag = null;
}
