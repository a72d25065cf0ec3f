package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

final class ContentContainer$1 implements Parcelable.Creator<ContentContainer> {
        @Override
        public ContentContainer createFromParcel(Parcel source) {
                // The cast throws ClassCastException if the factory rebuilds a different content
                // type.
                return (ContentContainer) ContentObjectFactory.createFromParcel(source);
        }

        @Override
        public ContentContainer[] newArray(int size) {
                return new ContentContainer[size];
        }
}
