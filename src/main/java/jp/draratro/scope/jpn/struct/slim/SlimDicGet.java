/*
 * A list of SlimDicEntry lookup results, adding nothing to ArrayList.
 */
package jp.draratro.scope.jpn.struct.slim;

import java.util.ArrayList;

/**
 * 大量辞書ユーザー辞書の検索結果を格納する
 *
 */
public final class SlimDicGet extends ArrayList<SlimDicEntry> {
    private static final long serialVersionUID = 1L;
}
