/*
 * Gives each execute type a numeric string id in mId. ScreenViewActionLog.toExecuteId sends that
 * id as the screen-view action's start-from value, and getAll lists every constant.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * ActionLogSinkで使用される実行タイプ
 */
public enum ExecuteType {
    /**
     * Ids are not contiguous: 3, 20, 31, 34, 35, 39, 40 and 45 are unused. The id therefore cannot
     * be derived from ordinal() and must be read from mId.
     */
    unknown("0"),
    shortcut("1"),
    launcher("2"),
    icon("4"),
    intent("5"),
    otherapp("6"),
    spinner("7"),
    tab("8"),
    watchnow("9"),
    epg("10"),
    nowwatchingbar("11"),
    detail("12"),
    recording("13"),
    disc("14"),
    feed("15"),
    favoritelist("16"),
    wol("17"),
    ip("18"),
    ir("19"),
    css("21"),
    voiceagent("22"),
    tv("23"),
    nowwatching("24"),
    help("25"),
    infotouser("26"),
    notification("27"),
    initial("28"),
    mostpopular("29"),
    mostviewed("30"),
    mykeyword("32"),
    toppicks("33"),
    initialsetting("36"),
    update("37"),
    modification("38"),
    allnotification("41"),
    mobileapp("42"),
    mainunit("43"),
    mydevice("44"),
    homenetwork("46");

    /**
     * Package-visible so sinks in this package read it directly; for example, epg gives 10.
     */
    final String mId;

    private ExecuteType(String id) {
        mId = id;
    }

    /** 取りうる種類をすべて取得する */
    public static ExecuteType[] getAll() {
        // A hand-kept list of all 39 constants in declaration order; it must be extended whenever
        // the enum is.
        return new ExecuteType[]{
                unknown,
                shortcut,
                launcher,
                icon,
                intent,
                otherapp,
                spinner,
                tab,
                watchnow,
                epg,
                nowwatchingbar,
                detail,
                recording,
                disc,
                feed,
                favoritelist,
                wol,
                ip,
                ir,
                css,
                voiceagent,
                tv,
                nowwatching,
                help,
                infotouser,
                notification,
                initial,
                mostpopular,
                mostviewed,
                mykeyword,
                toppicks,
                initialsetting,
                update,
                modification,
                allnotification,
                mobileapp,
                mainunit,
                mydevice,
                homenetwork
        };
    }
}
