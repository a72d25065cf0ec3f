/*
 * Holds the shared base types for the TV action logs; the private constructor keeps the holder
 * itself from being created.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

class TVSAction {

    private TVSAction() {
        // nop
    }

    /**
     * Common marker type, also implemented by an action whose superclass is not Base.
     */
    public interface IBase<ACTION_CLASS> {
        // nop
    }

    public abstract static class Base<ACTION_CLASS extends Base> extends ActionLog.Action<ACTION_CLASS> implements IBase<ACTION_CLASS> {
        private static final CSXActionLogField.Restriction[] BASE_RESTRICTIONS = new CSXActionLogField.Restriction[0];

        private Base() {
            super(BASE_RESTRICTIONS);
        }

        /**
         * Starts from the empty base list, then adds the subclass's own restrictions.
         */
        public Base(final CSXActionLogField.Restriction[] restrictions) {
            this();
            addRestrictions(restrictions);
        }
    }
}
