/*
 * Joins parent and child with a slash, adding none if the parent already ends in one, and drops
 * one leading slash from the child: "a/" with "/b" and "a" with "b" both give "a/b".
 */
package com.draratro.csx.spot.core.simple.util;

/**
 * <p>パスの結合などを扱うユーティリティクラス
 * 
 *
 */
public abstract class Path {

    /**
     * <p>親と子を'/'で区切って結合する
     *
     * @param parent 親。結合の左側。
     * @param child 子。結合の右側。
     * @return 結合後の文字列
     */
    public static String combine(final String parent, final String child) {
        StringBuilder sb = new StringBuilder();
        sb.append(parent);
        if (!parent.endsWith("/")) {
            sb.append('/');
        }
        // 子の先頭の'/'は取り除く
        sb.append(child.startsWith("/") ? child.substring(1, child.length()) : child);
        return sb.toString();
    }
}
