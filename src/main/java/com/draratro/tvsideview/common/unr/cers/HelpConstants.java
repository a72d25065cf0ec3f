/*
 * Holds the URI string used to launch help as a constant.
 */
package com.draratro.tvsideview.common.unr.cers;

public class HelpConstants {

    /**
     * ヘルプのLAUNCH URIの定数定義.
     */
    public static final String HELP_URI = "cers:help";

}
