/*
 * Holds an integer flag for a titleNewFlag2 element. It also works out, from the feature manager's
 * expectation and a price ratio, which flag value should be set.
 */
package dlna.metadata;

import android.content.Context;

import app.soap.XmlTags;

import com.draratro.tvsideview.common.TvSideViewApplication;

public class TitleNewFlag2 {
    public static final String ELEMENT_NAME = "titleNewFlag2";

    /**
     * Flag codes written as the element text; in resolveFlag, NONE from the feature manager also
     * means there is no expectation.
     */
    public static final int NONE = 0;
    public static final int ON   = 1;
    public static final int OFF  = 2;

    // フィールド
    public int flag;

    // コンストラクタ
    public TitleNewFlag2() {}
    public TitleNewFlag2(int flag) {
        setFlag(flag);
    }

    // 設定すべきフラグ値を返す。変更不要な場合は -1 を返す
    public static int resolveFlag(Context context, String categoryId, String marker, double payPerCent) {

        // Missing input means there is nothing to change, so -1 is returned.
        if (context == null || categoryId == null || marker == null) {
            return -1;
        }

        // The cast requires the application object to be this app's Application subclass, or it
        // throws ClassCastException.
        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
        int expectFlag = app.getFeatureManager().getTitleNewFlag(categoryId, marker);
        // No expectation from the feature manager means no change is needed.
        if (expectFlag == NONE) {
            return -1;
        }
        // Below 1.0 the target is OFF, otherwise NONE; e.g. expectFlag ON with payPerCent 0.5
        // gives OFF, which differs and is returned, while expectFlag OFF with 0.5 gives -1.
        int flag = (payPerCent < 1.0 ? OFF : NONE);
        return (expectFlag== flag ? -1 : flag);
    }

    public String toXml() {
        return toXmlElement(false);
    }

    public String toXmlElement(boolean escapeXml) {
        // The int flag is written as decimal text, e.g. 2 for OFF.
        return XmlTags.element(
                ELEMENT_NAME, null, String.valueOf(this.flag), escapeXml);
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
