package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class Airing extends EpgObject implements Comparable<Airing> {

	public static final Parcelable.Creator<Airing> CREATOR = new Parcelable.Creator<Airing>() {

		@Override
		public Airing createFromParcel(Parcel source) {
			return new Airing(source);
		}

		@Override
		public Airing[] newArray(int size) {
			return new Airing[size];
		}
	};

	private Channel mChannel;
	private long mEndTime;
	private Program mProgram;
	private long mStartTime;

	public Airing() {
		super();
	}

	public Channel channel() {
		return mChannel;
	}

	public long endTime() {
		return mEndTime;
	}

	public long startTime() {
		return mStartTime;
	}

	public Airing(Parcel source) {
		super(source);
		// Reads must follow writeToParcel's order: channel, end time, start time. The program is
		// not in the parcel, so it is null after unparceling.
		mChannel = source.readParcelable(Channel.class.getClassLoader());
		mEndTime = source.readLong();
		mStartTime = source.readLong();
	}

	public Airing channel(Channel channel) {
		this.mChannel = channel;
		return this;
	}

	/**
	 * @param another
	 * @return -1 if Airing's start time is earlier than another airing.
	 * 1 if Airing's start time is later than another airing.
	 * 0 if Airing's start time is the same as another airing.
	 * If start time is the same, compared with Channel.id.
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Airing another) {
		// Orders by start time. On equal start times, channel ids decide only when both are
		// present; otherwise the result is 0.
		if (mStartTime < another.startTime()) {
			return -1;
		} else if (mStartTime > another.startTime()) {
			return 1;
		} else {
			String lhsChannelId = null;
			String rhsChannelId = null;

			if (this.channel() != null) {
				lhsChannelId = this.channel().id();
			}
			if (another.channel() != null) {
				rhsChannelId = another.channel().id();
			}
			if (lhsChannelId != null && rhsChannelId != null) {
				return lhsChannelId.compareTo(rhsChannelId);
			} else {
				return 0;
			}
		}
	}

	public Airing endTime(long endTime) {
		this.mEndTime = endTime;
		return this;
	}

	public Airing startTime(long startTime) {
		this.mStartTime = startTime;
		return this;
	}

	public Airing(Program program) {
		this.mProgram = program;
	}

	public Airing(String id, Program program, long startTime, long endTime) {
		super(id);
		this.mProgram = program;
		this.mEndTime = endTime;
		this.mStartTime = startTime;
	}

	/**
	 * Returns the airing with the smallest start time, or null for an empty list. On ties the
	 * first in list order wins.
	 */
	public static Airing earliest(List<Airing> airings) {
		long startTime = Long.MAX_VALUE;
		Airing airing = null;

		for (Airing a : airings) {
			if (a.startTime() < startTime) {
				startTime = a.startTime();
				airing = a;
			}
		}

		return airing;
	}

	/**
	 * Skips airings that have already ended. An airing covering now is returned at once, even if a
	 * future one was seen earlier. Otherwise returns the earliest future airing, or null.
	 */
	public static Airing next(List<Airing> airings) {
		long now = new Date().getTime();
		long startTime = Long.MAX_VALUE;
		Airing airing = null;

		for (Airing a : airings) {
			long st = a.startTime();
			long et = a.endTime();

			if (et < now) {
				continue;
			} else if (st <= now && et >= now) {
				// airing should be current
				return a;
			} else if (st < startTime) {
				startTime = a.startTime();
				airing = a;
			}
		}

		return airing;
	}

	/**
	 * Returns the airing with the greatest start time, or null for an empty list. On ties the
	 * first in list order wins.
	 */
	public static Airing oldest(List<Airing> airings) {
		long endTime = Long.MIN_VALUE;
		Airing airing = null;

		for (Airing a : airings) {
			if (a.startTime() > endTime) {
				endTime = a.startTime();
				airing = a;
			}
		}
		return airing;
	}


	public Program Program() {
		return mProgram;
	}

	/**
	 * @param time Left boundary.
	 * @return Based on the time and airing, there are three cases.
	 * -1 airing is before the specified time.
	 * 0  airing is within the specified time.
	 * 1  airing is after the specified time.
	 */
	public int compare(Date time) {
		int ret = 0;
		long coT = time.getTime();
		long left = this.endTime() - coT;

		// A start equal to the time counts as within. The end is exclusive: with start 100 and end
		// 200, time 100 gives 0 and time 200 gives -1.
		if (this.startTime() > coT) {
			ret = 1;
		} else if (left > 0) {
			ret = 0;
		} else {
			ret = -1;
		}
		return ret;
	}

	@Override
	public EpgObject.Kind kind() {
		return Kind.AIRING;
	}

	public Airing program(Program program) {
		this.mProgram = program;
		return this;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Keep this order in step with the Parcel constructor.
		dest.writeParcelable(mChannel, flags);
		dest.writeLong(mEndTime);
		dest.writeLong(mStartTime);
	}

}
