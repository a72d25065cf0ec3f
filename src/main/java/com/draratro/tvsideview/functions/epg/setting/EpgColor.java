/*
 * Five background color choices for the program guide, each pairing a color resource for programs
 * still to come with one for programs already past. getAllColors returns a new array in
 * declaration order on each call, so a caller may modify its copy without affecting other callers.
 */
package com.draratro.tvsideview.functions.epg.setting;

import com.draratro.tvsideview.R;

public enum EpgColor {
    DEFAULT(R.color.epg_bg_info_default_future, R.color.epg_bg_info_default_past),
    BLUE(R.color.epg_bg_info_color_blue_future, R.color.epg_bg_info_color_blue_past),
    ORANGE(R.color.epg_bg_info_color_orange_future, R.color.epg_bg_info_color_orange_past),
    GREEN(R.color.epg_bg_info_color_green_future, R.color.epg_bg_info_color_green_past),
    RED(R.color.epg_bg_info_color_red_future, R.color.epg_bg_info_color_red_past);

    private EpgColor(int futureColorId, int pastColorId) {
        this.futureColorId = futureColorId;
        this.pastColorId = pastColorId;
    }

    public int getFutureColorId() {
        return futureColorId;
    }

    public int getPastColorId() {
        return pastColorId;
    }

    public static EpgColor[] getAllColors() {
        return new EpgColor[] {
                DEFAULT, BLUE, ORANGE, GREEN, RED
        };
    }

    private final int futureColorId;

    private final int pastColorId;
}
