/*
 * Declares the accessors a stop record must offer for its start and stop positions, start and stop
 * times, stop cause, timezone offset and resolution, and it also holds the ChargeType constants.
 * TvsStopAction implements it and adds charge and output type outside this contract.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;

public interface ITvsStopAction{
    /**
     * Each constant's value is the same text as its name, so getValue gives CHARGE_PAID or
     * CHARGE_TRIAL. TvsStopAction names this class in the annotation on its charge getter.
     */
    public static enum ChargeType implements EnumBase{
        CHARGE_PAID("CHARGE_PAID"),
        CHARGE_TRIAL("CHARGE_TRIAL");
        private String value;

        ChargeType(String value){
        	this.value = value;
        }

		@Override
		public String getValue() {
			return this.value;
		}

    }

    public String getStartPosition();
    public void setStartPosition(String startPosition);
    public String getStopPosition();
    public void setStopPosition(String stopPosition);
    public String getStopBy();
    public void setStopBy(String stopBy);
    public String getStopTime();
    public void setStopTime(String stopTime);
	public Integer getTimezoneOffset();
	public void setTimezoneOffset(Integer timezoneOffset);
    public String getStartTime();
    public void setStartTime(String startTime);
    public String getResolution();
    public void setResolution(String resolution);
}
