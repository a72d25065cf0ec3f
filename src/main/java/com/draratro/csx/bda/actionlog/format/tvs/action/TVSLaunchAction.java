/*
 * Extends the general launch log with a screen id, a start point and a list of language codes,
 * rather than deriving from the TV base class; implementing the shared marker type groups it with
 * the other TV actions. It declares no type id, so getActionTypeId is inherited.
 */
package com.draratro.csx.bda.actionlog.format.tvs.action;

import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

import java.util.List;

public class TVSLaunchAction extends CSXActionLog.Launch implements TVSAction.IBase<TVSLaunchAction> {

    /**
     * Matches exactly three lowercase ASCII letters: eng matches, while en, ENG or engl do not.
     */
    private static final String REGEX_LANGUAGE_CODE_LIST = "^[a-z]{3}$";

    /**
     * languageCodeList uses the array restriction, with the code pattern in the slot where the
     * string restrictions pass null.
     */
    private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
            new CSXActionLogField.RestrictionString(TVSLaunchActionKey.screenId, false, null, 1, 128),
            new CSXActionLogField.RestrictionArrayString(TVSLaunchActionKey.languageCodeList, false, REGEX_LANGUAGE_CODE_LIST, 0, 0, 0, 5),
            new CSXActionLogField.RestrictionString(TVSLaunchActionKey.startFrom, false, null, 1, 64),
    };

    public TVSLaunchAction() {
        // Runs after the implicit Launch constructor and adds these three restrictions on top.
        addRestrictions(RESTRICTIONS);
    }

    public enum TVSLaunchActionKey implements CSXActionLogField.Key {
        screenId {
            @Override
            public String keyName() {
                return "screenId";
            }
        },
        languageCodeList {
            @Override
            public String keyName() {
                return "languageCodeList";
            }
        },
        startFrom {
            @Override
            public String keyName() {
                return "startFrom";
            }
        },
    }

    public TVSLaunchAction setLanguageCodeList(final List<String> languageCodeList) {
        setObject(TVSLaunchActionKey.languageCodeList.keyName(), languageCodeList);
        return this;
    }

    public TVSLaunchAction setScreenId(final String screenId) {
        setObject(TVSLaunchActionKey.screenId.keyName(), screenId);
        return this;
    }

    public TVSLaunchAction setStartFrom(final String startFrom) {
        setObject(TVSLaunchActionKey.startFrom.keyName(), startFrom);
        return this;
    }
}
