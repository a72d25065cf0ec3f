/*
 * Sign-up log that pairs TvSignUpAction with CastContent whose info type the wildcard leaves open,
 * and reports the SIGNUP type id.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.CastContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvSignUpAction;

/**
 * Tvサインアップログのデータ項目
 */
public class TvSignUp extends ActionLog<TvSignUpAction, CastContent<?>> {

    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SIGNUP.getValue();
    }

}
