/*
 * Holds the optional fields of a TVS remote content item as nullable values. Every getter carries
 * a @Restriction that names the bound constants declared at the top. Going by the constant names,
 * those bounds are lengths for the String fields and value ranges for the Integer fields, and the
 * record start time is given a pattern instead. The setters store whatever they receive, so no
 * bound is enforced when a value is set.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class TvsRemoteContentInfo {

    public static final int     CONTENT_TYPE_MIN_LENGTH              = 1;
    public static final int     CONTENT_TYPE_MAX_LENGTH              = 64;
    public static final int     BROADCAST_TYPE_MIN_LENGTH            = 1;
    public static final int     BROADCAST_TYPE_MAX_LENGTH            = 64;
    /**
     * Service ids are bounded by value, from 0 to 100000 inclusive, not by digit count.
     */
    public static final int     SERVICE_ID_MINIMUM                   = 0;
    public static final int     SERVICE_ID_MAXIMUM                   = 100000;
    /**
     * Describes a date-time shaped dddd-dd-ddTdd:dd:dd with a literal T between date and time; the
     * zone offset is kept separately in timezoneOffset.
     */
    public static final String  RECORD_START_TIME_REGEX              = "\\d{4}[-]\\d{2}[-]\\d{2}[T]\\d{2}[:]\\d{2}[:]\\d{2}";
    /**
     * Offsets run from -12 to 12 in whole numbers only, since the field is an Integer.
     */
    public static final int     TIMEZONE_OFFSET_MINIMUM              = -12;
    public static final int     TIMEZONE_OFFSET_MAXIMUM              = 12;
    public static final int     AD_URL_MIN_LENGTH                    = 1;
    public static final int     AD_URL_MAX_LENGTH                    = 1024;
    public static final int     LINK_URL_MIN_LENGTH                  = 1;
    public static final int     LINK_URL_MAX_LENGTH                  = 1024;

    /**
     * All fields start null, so a value that was never set stays distinguishable from any value
     * that was set.
     */
    private String              contentType                          = null;
    private String              broadcastType                        = null;
    private Integer             serviceId                            = null;
    private String              recordStartTime                      = null;
    private Integer             timezoneOffset                       = null;
    private String              adUrl                                = null;
    private String              linkUrl                              = null;

    @Restriction(min = CONTENT_TYPE_MIN_LENGTH, max = CONTENT_TYPE_MAX_LENGTH)
    public String getContentType() {
        return contentType;
    }

    /**
     * Stores the value as given; the length bounds declared on getContentType are not checked
     * here.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Restriction(min = BROADCAST_TYPE_MIN_LENGTH, max = BROADCAST_TYPE_MAX_LENGTH)
    public String getBroadcastType() {
        return broadcastType;
    }

    public void setBroadcastType(String broadcastType) {
        this.broadcastType = broadcastType;
    }

    @Restriction(min = SERVICE_ID_MINIMUM, max = SERVICE_ID_MAXIMUM)
    public Integer getServiceId() {
        return serviceId;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    @Restriction(regex = RECORD_START_TIME_REGEX)
    public String getRecordStartTime() {
        return recordStartTime;
    }

    public void setRecordStartTime(String recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    @Restriction(min = TIMEZONE_OFFSET_MINIMUM, max = TIMEZONE_OFFSET_MAXIMUM)
    public Integer getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(Integer timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    @Restriction(min = AD_URL_MIN_LENGTH, max = AD_URL_MAX_LENGTH)
    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    @Restriction(min = LINK_URL_MIN_LENGTH, max = LINK_URL_MAX_LENGTH)
    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

}
