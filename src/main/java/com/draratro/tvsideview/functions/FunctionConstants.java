/*
 * Holds the string identifiers used by the functions code: service identifiers, category
 * identifiers and two plain option values. Each identifier is a colon-separated string with a kind
 * prefix ("service" or "category"), a shared middle part and a final name. The class has no
 * behaviour, so changing a value changes every identifier that other code builds or matches from
 * it.
 */
package com.draratro.tvsideview.functions;

/**
 * Every member is a static final String literal, so the values are compile-time constants inlined
 * into the classes that read them, and a changed value only takes effect once those classes are
 * recompiled.
 */
public class FunctionConstants {
    /**
     * Service identifiers all use the "service:" prefix; these two sit apart from the main service
     * block below but follow the same form.
     */
    public static final String SERVICE_INFORMATION = "service:sony.com:tvsideview:information";
    public static final String SERVICE_WIRELESS_TRANSFER_LIST = "service:sony.com:tvsideview:wirelesstransferlist";

    /**
     * Plain option values rather than identifiers, so they carry no prefix and no colon-separated
     * parts.
     */
    public static final String ON = "on";
    public static final String WIFI_ONLY = "wifi_only";

    /**
     * Category identifiers use the "category:" prefix. A category and a service with the same
     * final name, such as settings or remote, are therefore still distinct strings.
     */
    public static final String CATEGORY_NONE = "category:sony.com:tvsideview:none";
    public static final String CATEGORY_RECORDINGS = "category:sony.com:tvsideview:recordings";
    public static final String CATEGORY_REMOTE = "category:sony.com:tvsideview:remote";
    public static final String CATEGORY_SETTINGS = "category:sony.com:tvsideview:settings";

    /**
     * Main block of service identifiers; each one differs from the others only in its final name.
     */
    public static final String SERVICE_SETTINGS = "service:sony.com:tvsideview:settings";
    public static final String SERVICE_REMOTE = "service:sony.com:tvsideview:remote";
    public static final String SERVICE_FREEPAD = "service:sony.com:tvsideview:freepad";
    public static final String SERVICE_FULLREMOTE = "service:sony.com:tvsideview:fullremote";
    public static final String SERVICE_TEXTINPUT = "service:sony.com:tvsideview:textinput";
    public static final String SERVICE_NOWWATCHING = "service:sony.com:tvsideview:nowwatching";
    public static final String SERVICE_EPG = "service:sony.com:tvsideview:epg";
    public static final String SERVICE_WATCHNOW = "service:sony.com:tvsideview:watchnow";
    public static final String SERVICE_KEYWORD = "service:sony.com:tvsideview:keyword";
    public static final String SERVICE_MYKEYWORD = "service:sony.com:tvsideview:mykeyword";
    public static final String SERVICE_TOPPICKS = "service:sony.com:tvsideview:toppicks";
    public static final String SERVICE_RECLIST = "service:sony.com:tvsideview:reclist";
    public static final String SERVICE_RECTIMER = "service:sony.com:tvsideview:rectimer";
    public static final String SERVICE_REMINDER = "service:sony.com:tvsideview:reminder";
    public static final String SERVICE_APPS = "service:sony.com:tvsideview:apps";
    public static final String SERVICE_FEATURED = "service:sony.com:tvsideview:featured";
    public static final String SERVICE_CSS = "service:sony.com:tvsideview:css";
    public static final String SERVICE_IMPROVED_EPG = "service:sony.com:tvsideview:improvedepg";
    public static final String SERVICE_LOGIN = "service:sony.com:tvsideview:login";
    public static final String SERVICE_FRIENDLIST = "service:sony.com:tvsideview:friendlist";
    public static final String SERVICE_RECORDING_REMINDER = "service:sony.com:tvsideview:recording_reminder";
    public static final String SERVICE_LORRATRO = "service:sony.com:tvsideview:lorratro";
}
