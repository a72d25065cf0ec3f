/*
 * Extends the generic screen-view log entry from CSXActionLog with five extra keys. It also
 * implements TVSAction.IBase, so it joins the TVS action family without extending TVSAction.Base.
 * Instead of passing its table to a super constructor, the constructor appends the static
 * RESTRICTIONS through addRestrictions. Setters pass each value with its enum key name to
 * setObject and return this for chaining.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Key;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.Restriction;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionInteger;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionLong;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField.RestrictionString;

public class TVSScreenViewAction extends CSXActionLog.ScreenView implements TVSAction.IBase<TVSScreenViewAction> {
    /**
     * current and previous are RestrictionString entries ending in 128, and startFrom ends in 64.
     * scrollFlag takes a RestrictionInteger with 0 and 1. previousViewingTime takes a
     * RestrictionLong spanning Long.MIN_VALUE to Long.MAX_VALUE, so every long value falls inside
     * that range.
     */
    private static final Restriction[] RESTRICTIONS = new Restriction[] {
                    new RestrictionString(TVSScreenViewActionKey.current, false, null, 1, 128),
                    new RestrictionString(TVSScreenViewActionKey.previous, false, null, 1, 128),
                    new RestrictionString(TVSScreenViewActionKey.startFrom, false, null, 1, 64),
                    new RestrictionInteger(TVSScreenViewActionKey.scrollFlag, false, 0, 1),
                    new RestrictionLong(TVSScreenViewActionKey.previousViewingTime, false, Long.MIN_VALUE, Long.MAX_VALUE) };


    public TVSScreenViewAction() {
        // Runs after the implicit super() call to ScreenView's no-argument constructor, since this
        // class has no table to hand up.
        addRestrictions(RESTRICTIONS);
    };

    public TVSScreenViewAction setCurrent(String current) {
        setObject(TVSScreenViewActionKey.current.keyName(), current);
        return this;
    }

    public TVSScreenViewAction setPrevious(String previous) {
        setObject(TVSScreenViewActionKey.previous.keyName(), previous);
        return this;
    }

    public TVSScreenViewAction setStartFrom(String startFrom) {
        setObject(TVSScreenViewActionKey.startFrom.keyName(), startFrom);
        return this;
    }

    /**
     * Boxed Integer; the restriction table pairs this key with the numbers 0 and 1.
     */
    public TVSScreenViewAction setScrollFlag(Integer scrollFlag) {
        setObject(TVSScreenViewActionKey.scrollFlag.keyName(), scrollFlag);
        return this;
    }

    /**
     * Boxed Long, so null can be passed straight to setObject.
     */
    public TVSScreenViewAction setPreviousViewingTime(Long previousViewingTime) {
        setObject(TVSScreenViewActionKey.previousViewingTime.keyName(), previousViewingTime);
        return this;
    }

    public enum TVSScreenViewActionKey implements Key {
        current {
            @Override
            public String keyName() {
                return "current";
            }
        },
        previous {
            @Override
            public String keyName() {
                return "previous";
            }
        },
        startFrom {
            @Override
            public String keyName() {
                return "startFrom";
            }
        },
        scrollFlag {
            @Override
            public String keyName() {
                return "scrollFlag";
            }
        },
        previousViewingTime {
            @Override
            public String keyName() {
                return "previousViewingTime";
            }
        }
    }
}
