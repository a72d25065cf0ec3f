/*
 * Rebuilds a ContentObject from a Parcel: it reads an int type code and constructs the matching
 * subclass, whose Parcel constructor reads the rest. Codes 0 to 5 are recognised, and any other
 * code yields null.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;

import jp.co.prirolix.util.Log;

/**
 * {@code ContentObject}の継承クラスの構築を行う際に使用するメソッドをまとめたクラスです。
 */
class ContentObjectFactory {

    private static final String TAG = "ContentObjectFactory";

    /**
     * {@code Parcel}から読み出したクラスタイプを元に適切な{@code ContentObject}のサブクラスを
     * 選択して構築します。
     * @param in 読み出し元の{@code Parcel}
     * @return 未対応のクラスタイプの場合は{@code null}、それ以外は{@code ContentObject}のサブクラスのインスタンス
     */
    static ContentObject createFromParcel(Parcel in) {
        ContentObject obj = null;
        // The type code must be the first value in the Parcel, and everything after it is left for
        // the chosen constructor.
        int type = in.readInt();

        switch (type) {
        case 0:
            obj = new ContentObject(in);
            break;
        case 1:
            obj = new ContentContainer(in);
            break;
        case 2:
            obj = new ContentItem(in);
            break;
        case 3:
            obj = new ContentAudioItem(in);
            break;
        case 4:
            obj = new ContentVideoItem(in);
            break;
        case 5:
            obj = new ContentImageItem(in);
            break;
        default:
            // ---- 指定のクラスタイプが未対応のため、nullのままreturn
            Log.v(TAG, "type: " + type + " is unsupported.");
            break;
        }

        return obj;
    }

}
