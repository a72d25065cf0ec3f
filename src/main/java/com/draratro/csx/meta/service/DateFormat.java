package com.draratro.csx.meta.service;

/**
 * Util to store the date format of config.
 * 
 */
public class DateFormat {
    /**
     * UTC datetime format.
     */
    public static final String UTC_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    
    /**
     * Private so this constants-only holder is never instantiated.
     */
    private DateFormat() {
    }
}
