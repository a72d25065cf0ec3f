/*
 * Three control kinds, each carrying a fixed suffix string that getSuffix returns.
 */
package com.draratro.tvsideview.wearcommon;

public enum Control {
    ON("_on"), OFF("_off"), HIT("_hit");

    public String mSuffix;

    Control(String suffix) {
        mSuffix = suffix;
    }

    public String getSuffix() {
        return mSuffix;
    }
}
