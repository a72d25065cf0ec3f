/*
 * Builds the record schedule from an XML string handed unchanged to SrsObject, which may reject it
 * with DataFormatException, and makes it Parcelable by leaving both parcel writing and reading to
 * SrsObject.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A record schedule made from a ContentDirectory object with no program guide entry (object.recordSchedule.direct.cdsNonEPG).
 */
public class SrsCdsNonEpg extends SrsObject implements Parcelable {

	public SrsCdsNonEpg(String xml) throws DataFormatException {
		super(xml);
	}

	protected SrsCdsNonEpg(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Unparceling goes through the Parcel constructor, so the rebuilt object keeps this subclass
	 * type.
	 */
	public static final Parcelable.Creator<SrsCdsNonEpg> CREATOR = new Creator<SrsCdsNonEpg>() {
		@Override
		public SrsCdsNonEpg createFromParcel(Parcel source) {
			return new SrsCdsNonEpg(source);
		}

		@Override
		public SrsCdsNonEpg[] newArray(int size) {
			return new SrsCdsNonEpg[size];
		}
	};
}
