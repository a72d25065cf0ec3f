package com.draratro.scalar.webapi.client.api.system.unique;

/**
 * This class stores support function information.
 */
public class SystemSupportFuncInfo {
    public final String option;
    public final String value;

    /**
     * An option/value pair. Both are "" unless set, and null if a setter was given null.
     */
    public SystemSupportFuncInfo(final Builder builder) {
        option = builder.option;
        value = builder.value;
    }

    public static class Builder {

        String option = "";
        String value = "";
        
        /** Sets option */
        public Builder setOption(final String fromOption) {
            this.option = fromOption;
            return this;
        }
        
        /** Sets value */
        public Builder setValue(final String fromValue) {
            this.value = fromValue;
            return this;
        }
        
        /** In order to duplicate the parameter.*/
        public Builder copy(final SystemSupportFuncInfo from) {
            // Copying both fields lets a caller reuse an existing pair and change only one side.
            this.option = from.option;
            this.value = from.value;
            return this;
        }
        
        /** This returns SystemSupportFuncInfo by this parameter.*/
        public SystemSupportFuncInfo build() {
            return new SystemSupportFuncInfo(this);
        }
    }
}
