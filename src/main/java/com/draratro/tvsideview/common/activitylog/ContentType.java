/*
 * Gives each content type a numeric string id in mId, which code in this package reads directly.
 * getAll returns a new array of all six constants in declaration order.
 */
package com.draratro.tvsideview.common.activitylog;

/**
 * コンテンツタイプ
 */
public enum ContentType {
    unknown("0"),
    application("1"),
    music("2"),
    movie("3"),
    photo("4"),
    tvshow("5");

    final String mId;

    private ContentType(String id) {
        mId = id;
    }

    /** 取りうる種類をすべて取得する */
    public static ContentType[] getAll() {
        return new ContentType[]{
                unknown,
                application,
                music,
                movie,
                photo,
                tvshow
        };
    }

}
