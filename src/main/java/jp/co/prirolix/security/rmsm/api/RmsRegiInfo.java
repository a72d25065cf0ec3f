package jp.co.prirolix.security.rmsm.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RMSに登録されているMediaServerの情報を保持する
 */
public class RmsRegiInfo implements Parcelable {
    /**
     * Same encoding as ForwardInfo: 0 before a null string, 1 before a present one. The markers
     * are protected so subclasses can use the same values.
     */
    protected static final int STRING_IS_NULL = 0;

    protected static final int STRING_IS_NOT_NULL = 1;

    public static final Parcelable.Creator<RmsRegiInfo> CREATOR = new RmsRegiInfoCreator();

    /**
     * UDN
     */
    private String m_udn;

    /**
     * アクセス許可設定
     */
    private int m_accessType;

    /**
     * 各メンバが指定された値を持つ RmsRegiInfo を構築する
     * 
     * @param udn
     *            udn
     * @param accessType
     *            アクセス許可設定
     * @throws IllegalArgumentException
     *             udn が null の場合
     */
    public RmsRegiInfo(String udn, int accessType) {
        // This check covers only this constructor. The Parcel constructor sets a null udn when
        // marker 0 arrives, so writeToParcel still handles null.
        if (udn == null) {
            throw new IllegalArgumentException("udn is null");
        }

        m_udn = udn;
        m_accessType = accessType;
    }

    /**
     * UDNを返す
     * 
     * @return UDN
     */
    public String getUdn() {
        return m_udn;
    }

    /**
     * アクセス許可設定
     * 
     * @return アクセス許可設定
     */
    public int getAccessType() {
        return m_accessType;
    }

    /**
     * @return Parcel の特殊オブジェクトの種類を示す bit mask。常に 0 を返す。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @param dest
     *            データ書き込み先の Parcel
     * @param flags
     *            フラグ（未使用）
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (m_udn == null) {
            dest.writeInt(STRING_IS_NULL);
        } else {
            dest.writeInt(STRING_IS_NOT_NULL);
            dest.writeString(m_udn);
        }

        // Written after the udn block, and the Parcel constructor reads in the same order.
        dest.writeInt(m_accessType);
    }

    /**
     * 入力ストリームからインスタンスとして構築を行うコンストラクタ
     * 
     * @param in
     *            入力ストリーム
     */
    protected RmsRegiInfo(Parcel in) {
        if (in.readInt() == STRING_IS_NULL) {
            m_udn = null;
        } else {
            m_udn = in.readString();
        }

        m_accessType = in.readInt();
    }
}
