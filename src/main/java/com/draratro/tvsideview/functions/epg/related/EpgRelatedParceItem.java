package com.draratro.tvsideview.functions.epg.related;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.tvsideview.common.epg.ParceAiring;

/**
 * EPG関連番組の表示用番組アイテムを格納
 */
public class EpgRelatedParceItem implements Parcelable {

    /**
     * Rebuilds an item from a parcel written by writeToParcel.
     */
    public static final Creator<EpgRelatedParceItem> CREATOR = new Creator<EpgRelatedParceItem>() {
        public EpgRelatedParceItem createFromParcel(Parcel in) {
            return new EpgRelatedParceItem(in);
        }

        public EpgRelatedParceItem[] newArray(int size) {
            return new EpgRelatedParceItem[size];
        }
    };

    private final RelatedParceItem relatedItem;

    private final ParceAiring airing;

    /**
     * コンストラクタ
     *
     * @param parcel
     */
    EpgRelatedParceItem(Parcel parcel) {
        // Read order must match the write order in writeToParcel: related item first, then airing.
        // Swapping either side makes the casts fail. The class loader is passed so the custom
        // Parcelable types can be found.
        relatedItem = (RelatedParceItem)parcel.readParcelable(RelatedParceItem.class.getClassLoader());
        airing = (ParceAiring)parcel.readParcelable(ParceAiring.class.getClassLoader());
    }

    /**
     * コンストラクタ
     *
     * @param relatedItem RelatedParceItemオブジェクト
     * @param airing      Airingオブジェクト
     */
    public EpgRelatedParceItem(RelatedParceItem relatedItem, ParceAiring airing) {
        this.relatedItem = relatedItem;
        this.airing = airing;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * オブジェクトを Parcel に書き込む.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either field may be null; it then comes back null on read.
        dest.writeParcelable(relatedItem, flags);
        dest.writeParcelable(airing, flags);
    }

    /**
     * RelatedParceItemを取得
     *
     * @return RelatedParceItemオブジェクト
     */
    public RelatedParceItem getRelatedItem() {
        return relatedItem;
    }

    /**
     * Airingを取得
     *
     * @return Airingオブジェクト
     */
    public ParceAiring getAiring() {
        return airing;
    }
}
