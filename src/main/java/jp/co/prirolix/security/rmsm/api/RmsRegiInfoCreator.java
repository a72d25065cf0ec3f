package jp.co.prirolix.security.rmsm.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RmsRegiInfo をメモリ上に展開するための Creator クラス
 */
final class RmsRegiInfoCreator implements Parcelable.Creator<RmsRegiInfo> {

    /**
     * RmsRegiInfo インスタンスを Parcel から生成する。
     * 
     * @param source
     *            Parcel から読み込むソース
     * @return 新規作成された RmsRegiInfo インスタンス
     */
    @Override
    public RmsRegiInfo createFromParcel(Parcel source) {
        // Uses the protected Parcel constructor, reachable within this package, which skips the
        // null check on udn.
        return new RmsRegiInfo(source);
    }

    /**
     * 指定した個数を保持する RmsRegiInfo 配列をアロケートする。
     * 
     * @param size
     *            アロケートする配列の大きさ
     * @return 指定した個数を保持する RmsRegiInfo 配列
     */
    @Override
    public RmsRegiInfo[] newArray(int size) {
        return new RmsRegiInfo[size];
    }
}
