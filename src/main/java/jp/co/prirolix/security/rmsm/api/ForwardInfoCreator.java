package jp.co.prirolix.security.rmsm.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ForwardInfo をメモリ上に展開するための Creator クラス
 */
final class ForwardInfoCreator implements Parcelable.Creator<ForwardInfo> {

    /**
     * ForwardInfo インスタンスを Parcel から生成する。
     * 
     * @param source
     *            Parcel から読み込むソース
     * @return 新規作成された ForwardInfo インスタンス
     */
    @Override
    public ForwardInfo createFromParcel(Parcel source) {
        // The protected Parcel constructor is reachable because this class shares its package. The
        // read order is fixed by ForwardInfo.writeToParcel.
        return new ForwardInfo(source);
    }

    /**
     * 指定した個数を保持する ForwardInfo 配列をアロケートする。
     * 
     * @param size
     *            アロケートする配列の大きさ
     * @return 指定した個数を保持する ForwardInfo 配列
     */
    @Override
    public ForwardInfo[] newArray(int size) {
        return new ForwardInfo[size];
    }
}
