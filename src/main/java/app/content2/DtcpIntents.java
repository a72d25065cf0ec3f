/*
 * Names the app's own broadcast actions for an extra storage medium being mounted or ejected, and
 * the extra key that carries the affected storage index.
 */
package app.content2;

public class DtcpIntents {

    /**
     * 追加メディアマウント通知アクション。
     *
     * <p>Type: String
     */
    public static final String ACTION_SD_MEDIA_MOUNTED = "com.draratro.tvsideview.dtcpplayer.action.SD_MEDIA_MOUNTED";

    /**
     * 追加メディア取り出し通知アクション。
     *
     * <p>Type: String
     */
    public static final String ACTION_SD_MEDIA_EJECT = "com.draratro.tvsideview.dtcpplayer.action.SD_MEDIA_EJECT";

    /**
     * 追加メディアマウント対象のストレージインデックス。
     *
     * <p>Type: int
     */
    public static final String EXTRA_STORAGE_INDEX = "extra_storage_index";
}
