package com.draratro.csx.bda.format.actionlog.v12;

import com.draratro.csx.bda.format.actionlog.v11.ActionLogV11Base;

/**
 * Version 1.2 of the action log: version 1.1 with the language of the device.
 */
public class ActionLogV12Base extends ActionLogV11Base {

    private String languageCode = null;

    @Override
    public String getLogVersion() {
        return "1.2";
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(final String languageCode) {
        this.languageCode = languageCode;
    }
}
