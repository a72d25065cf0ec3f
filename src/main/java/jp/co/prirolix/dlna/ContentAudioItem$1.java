package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

final class ContentAudioItem$1 implements Parcelable.Creator<ContentAudioItem> {
        @Override
        public ContentAudioItem createFromParcel(Parcel source) {
                // The cast throws ClassCastException if the factory rebuilds a different content
                // type.
                return (ContentAudioItem) ContentObjectFactory.createFromParcel(source);
        }

        @Override
        public ContentAudioItem[] newArray(int size) {
                return new ContentAudioItem[size];
        }
}
