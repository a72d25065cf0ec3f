/*
 * Holds sort-order strings and splitTtGroupOutput. That method strips the title with
 * StringUtil.toJapaneseStrippedText, passes the result to the native TtGroupWrapper and returns
 * the groups it produces. Any failure, a result with fewer than two entries, or any null or empty
 * entry falls back to the unstripped title repeated twice. Callers can therefore always read
 * indexes 0 and 1.
 */
package app.recording.query;

import com.draratro.tvsideview.common.util.StringUtil;
import com.draratro.tvsideview.ttgroup.TtGroupWrapper;

/**
 * TtGroup の JNI 呼び出しとグループタイトル分離ロジック
 */
public class TtGroupUtil {

    public static final String SORT_START_DESC = "starttime DESC";
    public static final String SORT_START_ASC  = "starttime ASC";
    public static final String SORT_TITLE_DESC = "title DESC";
    public static final String SORT_TITLE_ASC  = "title ASC";
    public static final String SORT_TITLE_GROUP_DESC = "title_group DESC";
    public static final String SORT_TITLE_GROUP_ASC  = "title_group ASC";
    public static final String SORT_TRANSFERRED_DESC = "transferred_date DESC";
    public static final String SORT_TRANSFERRED_ASC  = "transferred_date ASC";

    public static final String TAG = "g";

    /**
     * TtGroup でタイトルを分割する。
     * 結果が得られない、または空の要素を含む場合は元のタイトルを2つ並べて返す。
     */
    public static synchronized String[] splitTtGroupOutput(String dest) {
        // The method is static synchronized, so calls into the native wrapper run one at a time on
        // the class lock.
        String index = StringUtil.toJapaneseStrippedText(dest);

        String[] buffer = null;

        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to reach
        // the fallback when the native library is not loaded.
        try {
            buffer = TtGroupWrapper.getInstance().getTitleGroups(index);
        } catch (UnsatisfiedLinkError e) {
            // 失敗時は下で元のタイトルを使う
        } catch (Exception e) {
            // 失敗時は下で元のタイトルを使う
        }

        if (buffer == null || buffer.length <= 1) {
            // The fallback uses dest rather than the stripped text.
            buffer = new String[] {dest, dest};
        } else {
            for (String value : buffer) {
                if (value == null || value.isEmpty()) {
                    buffer = new String[] {dest, dest};
                    break;
                }
            }
        }

        String.format("TtGroup outputs: %s, %s", buffer[0], buffer[1]);

        return buffer;
    }
}
