/*
 * Enumerates how downloaded content is stored, each constant fixed at construction with whether
 * that type is encrypted, and passed across Android process boundaries as a Parcelable through
 * StoreTypeCreator.
 */
package jp.co.prirolix.dlna.dn.api;

import android.os.Parcel;
import android.os.Parcelable;

public enum StoreType implements Parcelable {

    /** DLNA CONTENT(暗号化処理なし) */
    CLEARTEXT(false),
    /** 暗号化 */
    LOCAL_ENCRYPT(true),
    LOCAL_CLEARTEXT(false),
    /** for CPRM */
    CPRM(true),
    /** SDビデオ */
    SD_VIDEO(false),
    AUTO(false);

    /** 暗号化される保存タイプか true : はい false : いいえ */
    private boolean mEncrypted;

    public static final Parcelable.Creator<StoreType> CREATOR = new StoreTypeCreator();

    private StoreType(boolean encrypted) {
        mEncrypted = encrypted;
    }

    public boolean isEncryptedType() {
        return mEncrypted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what
        // StoreTypeCreator decodes; AUTO, for example, travels as 5.
        parcel.writeInt(ordinal());
    }

}
