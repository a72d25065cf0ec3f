/*
 * Rebuilds video items from a Parcel by delegating to ContentObjectFactory and casting its result;
 * newArray creates a typed array of the requested size.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

final class ContentVideoItemCreator implements Parcelable.Creator<ContentVideoItem> {

    @Override
    public ContentVideoItem createFromParcel(Parcel in) {
        return (ContentVideoItem) ContentObjectFactory.createFromParcel(in);
    }

    @Override
    public ContentVideoItem[] newArray(int size) {
        return new ContentVideoItem[size];
    }

}
