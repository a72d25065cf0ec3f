/*
 * Maps each known application to the numeric string ID kept in mId, with unknown as 0 and other as
 * 200.
 */
package com.draratro.tvsideview.common.activitylog;

public enum ApplicationID {
    unknown("0"),
    webbrowser("3"),
    imdb("4"),
    wikipedia("5"),
    youtube("6"),
    netflix("7"),
    homenetwork("8"),
    twitter("9"),
    facebook("10"),
    sen("13"),
    yahoojp("14"),
    other("200"),;
    
    final String mId;

    private ApplicationID(String id) {
        mId = id;
    }
}
