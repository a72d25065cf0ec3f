/*
 * Holds an optional start point string. Its getter names the StartFrom enum, so the permitted
 * texts are those constants' values.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsResumeCdnAction {

    /**
     * Values are the texts unknown, icon, widget, shareto and anotherApp, not the constant names.
     * Only anotherApp mixes upper and lower case.
     */
    public static enum StartFrom implements EnumBase{
        STARTFROM_UNKNOWN("unknown"),
        STARTFROM_ICON("icon"),
        STARTFROM_WIDGET("widget"),
        STARTFROM_SHARETO("shareto"),
        STARTFROM_ANOTHERAPP("anotherApp");

        private String value;

        StartFrom(String value){
        	this.value = value;
        }

		@Override
		public String getValue() {
			return this.value;
		}
    }

    @Restriction(clazz = StartFrom.class )
    public String getStartFrom() {
        return startFrom;
    }
    public void setStartFrom(String startFrom) {
        this.startFrom = startFrom;
    }

    private String startFrom = null;
}
