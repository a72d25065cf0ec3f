package com.draratro.scalar.webapi.client.api.system.unique;

/**
 * This class stores IRCC command information.
 */
public class IrccInfo {
    public final String name;
    public final String value;
    
    /**
     * Name and value are copied from the builder. Each is "" unless set, and null if a setter was
     * given null.
     */
    public IrccInfo(
            final Builder builder) {
        name = builder.name;
        value = builder.value;
    }

    public static class Builder {
        
        String name = "";
        String value = "";
        
        /** Sets name */
        public Builder setName(final String fromName) {
            this.name = fromName;
            return this;
        }
        
        /** Sets value */
        public Builder setValue(final String fromValue) {
            this.value = fromValue;
            return this;
        }
        
        /** This returns IrccInfo by this parameter.*/
        public IrccInfo build() {
            // Each call creates a new instance, so one builder can produce several.
            return new IrccInfo(this);
        }
        
        /** In order to duplicate the parameter.*/
        public Builder copy(
                final IrccInfo from) {
            this.name = from.name;
            this.value = from.value;
            return this;
        }
    }
}
