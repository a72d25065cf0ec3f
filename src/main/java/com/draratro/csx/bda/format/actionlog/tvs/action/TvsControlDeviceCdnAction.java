/*
 * Records a device control event as a mandatory type, an optional trigger and an optional
 * duration. Type and trigger are stored as plain strings. Their getters name the nested enums in
 * @Restriction, so the permitted texts are the values those constants return from getValue.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsControlDeviceCdnAction {
    /**
     * Values are mixed-case texts such as Register or UnRegister, not the constant names, so
     * callers should pass getValue() rather than name() to setType.
     */
    public static enum Type implements EnumBase{
        TYPE_REGISTER("Register"),
        TYPE_UNREGISTER("UnRegister"),
        TYPE_CONNECT("Connect"),
        TYPE_RECONNECT("Reconnect"),
        TYPE_DISCONNECT("Disconnect"),
        TYPE_NOT_CONNECTED("NotConnected"),
        TYPE_POWER_ON("PowerOn"),
        TYPE_POWER_OFF("PowerOff");

        private String value;

        Type(String value){
        	this.value = value;
        }

		@Override
		public String getValue() {
			return this.value;
		}

    }

    public static enum Trigger implements EnumBase{
        /**
         * Trigger texts are lower-case: wol, ip or ir.
         */
        TRIGGER_WOL("wol"),
        TRIGGER_IP("ip"),
        TRIGGER_IR("ir");

        private String value;

        Trigger(String value){
        	this.value = value;
        }

		@Override
		public String getValue() {
			return this.value;
		}
    }

    @Restriction(clazz = Type.class, mandatory = true)
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    @Restriction(clazz = Trigger.class)
    public String getTrigger() {
        return trigger;
    }
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
    /**
     * These bounds are the literal extremes of long, so every Long value lies within them.
     */
    @Restriction(max = 9223372036854775807L, min = -9223372036854775808L)
    public Long getDuration() {
        return duration;
    }
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * type starts null even though its getter is marked mandatory.
     */
    private String type = null;
    private String trigger = null;
    private Long duration = null;
}
