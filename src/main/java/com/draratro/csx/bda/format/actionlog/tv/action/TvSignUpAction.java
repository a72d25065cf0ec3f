/*
 * Holds an account type and a register type for a sign-up action log entry. Both are Strings whose
 * allowed values are named by a nested enum in the getter's Restriction annotation. Both fields
 * start null, and both annotations mark them mandatory.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvSignUpAction extends TvActionBase {
    private String accountType = null;
    private String registerType = null;

    /**
     * Each value differs in case from its constant's name, e.g. TWITTER gives "Twitter" and
     * ANONYMOUS gives "Anonymous".
     */
    public enum AccountType implements EnumBase {
        ANONYMOUS("Anonymous"),
        SEN("SEN"),
        FB("FB"),
        TWITTER("Twitter"),
        YAHOO("Yahoo"),
        GOOGLE("Google");

        private String value;

        private AccountType(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Unlike AccountType, every value here equals its constant's name.
     */
    public enum RegisterType implements EnumBase {
        UNREGISTER("UNREGISTER"),
        REGISTER("REGISTER"),
        UNRELATED("UNRELATED"),
        RELATED("RELATED");

        private String value;

        private RegisterType(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    public TvSignUpAction() {

    }

    @Restriction(clazz=AccountType.class, mandatory=true)
    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }


    @Restriction(clazz=RegisterType.class, mandatory=true)
    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

}
