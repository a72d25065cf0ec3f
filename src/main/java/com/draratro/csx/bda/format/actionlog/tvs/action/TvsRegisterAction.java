/*
 * Records a registration with two optional integers, a network interface and a registration type.
 * Each is held as a number whose getter names a nested enum in @Restriction, so the permitted
 * numbers are that enum's values.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsRegisterAction {

    /**
     * OTHER is 0, WIFI_DIRECT is 1 and IR is 2. setNetworkInterface takes the number, for example
     * 1 for WIFI_DIRECT.
     */
    public static enum NetworkInterface implements EnumBase{
        OTHER(0),
        WIFI_DIRECT(1),
        IR(2);

        private Integer value;

        NetworkInterface(Integer value){
        	this.value = value;
        }

		@Override
		public Integer getValue() {
			return this.value;
		}
    }

    /**
     * NORMAL is 0 and IP_ADDRESS is 1. These are the only two values the registration type getter
     * names.
     */
    public static enum RegistrationType implements EnumBase{
        NORMAL(0),
        IP_ADDRESS(1);

        private Integer value;

        RegistrationType(Integer value){
        	this.value = value;
        }

		@Override
		public Integer getValue() {
			return this.value;
		}
    }

    @Restriction(clazz = NetworkInterface.class)
    public Integer getNetworkInterface() {
        return networkInterface;
    }
    public void setNetworkInterface(Integer networkInterface) {
        this.networkInterface = networkInterface;
    }
    @Restriction(clazz = RegistrationType.class)
    public Integer getRegistrationType() {
        return registrationType;
    }
    public void setRegistrationType(Integer registrationType) {
        this.registrationType = registrationType;
    }

    public static final int TRIGGER_MAX_LENGTH  = 255;
    public static final int TRIGGER_MIN_LENGTH  = 1;

    /**
     * Both fields start null and are only changed through the setters.
     */
    private Integer networkInterface = null;
    private Integer registrationType = null;
}
