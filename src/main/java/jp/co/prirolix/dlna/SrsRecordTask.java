/*
 * Holds one record task as an SrsObject: the XML string goes unchanged to SrsObject's constructor,
 * and the task is Parcelable with writing and reading both left to SrsObject.
 */
package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A record task of a ScheduledRecording service (one item of a BrowseRecordTasks result).
 */
public class SrsRecordTask extends SrsObject implements Parcelable {

	public SrsRecordTask(String xml) throws DataFormatException {
		super(xml);
	}

	protected SrsRecordTask(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// No extra fields are written, so SrsRecordTask(Parcel) reads back exactly what SrsObject
		// writes here.
		super.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<SrsRecordTask> CREATOR = new Creator<SrsRecordTask>() {
		@Override
		public SrsRecordTask createFromParcel(Parcel source) {
			return new SrsRecordTask(source);
		}

		@Override
		public SrsRecordTask[] newArray(int size) {
			return new SrsRecordTask[size];
		}
	};
}
