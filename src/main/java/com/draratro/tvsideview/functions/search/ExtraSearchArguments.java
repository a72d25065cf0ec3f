/*
 * Mutable holder for the arguments of one search: source program, input type, raw and display
 * text, query, service types and a start and end date. Fields are public and also exposed through
 * getters and setters, and clone gives a shallow copy.
 */
package com.draratro.tvsideview.functions.search;

import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.txp.data.program.EpgProgram;

import java.util.Calendar;

public class ExtraSearchArguments implements Cloneable {

    /**
     * all() builds a new array on each call, so a caller can change the returned array without
     * affecting other callers.
     */
    public static enum InputType {
        TEXT,
        VOICE;
        public static InputType[] all() {
            InputType[] all = {
                TEXT,
                VOICE
            };
            return all;
        }
    }

    public EpgProgram program;
    public InputType inputType;
    public String text;
    public String displayText;
    public String query;
    public CssServiceType[] serviceTypes;
    public Calendar startDate;
    public Calendar endDate;

    /**
     * The copy is shallow, so the Calendar fields and the serviceTypes array are shared with the
     * original. Mutating startDate in place therefore changes both objects, whereas assigning a
     * new value through a setter does not. The catch cannot be reached, because the class
     * implements Cloneable.
     */
    @Override
    public ExtraSearchArguments clone() {
        try {
            return (ExtraSearchArguments) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String getQuery() {
        return query;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public EpgProgram getProgram() {
        return program;
    }

    public InputType getInputType() {
        return inputType;
    }

    public String getText() {
        return text;
    }

    public CssServiceType[] getServiceTypes() {
        return serviceTypes;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setProgram(EpgProgram program) {
        this.program = program;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setServiceTypes(CssServiceType[] serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
}
