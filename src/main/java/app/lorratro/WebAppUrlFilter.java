/*
 * Drops BroadcastLink open events that point to the portal page instead of a real web app.
 */
package app.lorratro;

/**
 * BroadcastLinkから取得したURLまたは説明文がポータルページのものかどうかを判別します。
 */

public class WebAppUrlFilter {
    /**
     * ポータルページのURLです。
     */
    public static final String PORTAL_URL = "http://txhc.txn.jp/hc/portal/cd/mobile_top.html";

    // ポータルページの説明文
    public static final String MESSAGE =
            "ハイブリッドキャストサービスへようこそ！テレビリモコン、またはこの画面の「ｄボタン」を押してスタートすることができます。";

    /**
     * URLまたは説明文がポータルページに一致したら真を返します。
     */
    public static boolean isPortalPage(String url, String description) {
        // Either a matching URL or a matching description is enough; nulls compare as no match.
        return PORTAL_URL.equals(url) || MESSAGE.equals(description);
    }
}
