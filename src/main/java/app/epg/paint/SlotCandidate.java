package app.epg.paint;

import java.util.List;

/**
 * Candidate slot that program can fit in to.
 * 
 * 
 */
public class SlotCandidate {
	/**
	 * @return columns
	 */
	public List<Integer> getColumns() {
		return columns;
	}

	/**
	 * @return duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @return start time
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @param columns columns to set.
	 */
	public void setColumns(final List<Integer> columns) {
		this.columns = columns;
	}

	/**
	 * @param duration duration to set.
	 */
	public void setDuration(final int duration) {
		this.duration = duration;
	}

	/**
	 * Create a slot candidate.
	 * 
	 * @param columns Columns
	 * @param startTimeMillis Start time
	 * @param duration Duration
	 */
	public SlotCandidate(final List<Integer> columns,
			final long startTimeMillis, final int duration) {
		this.columns = columns;
		this.startTime = startTimeMillis;
		this.duration = duration;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Exact class match, so a subclass instance never equals a SlotCandidate.
		if (getClass() != obj.getClass()) {
			return false;
		}

		SlotCandidate other = (SlotCandidate) obj;

		if (columns == null) {
			if (other.columns != null) {
				return false;
			}
		} else if (!columns.equals(other.columns)) {

			return false;
		}

		if (duration != other.duration) {

			return false;
		}

		if (startTime != other.startTime) {

			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		int result = 1;

		result = prime * result + ((columns == null) ? 0 : columns.hashCode());
		result = prime * result + duration;
		// Folds the 64-bit start time into an int by XOR of its halves, the same way Long.hashCode
		// does.
		result = prime * result + (int) (startTime ^ (startTime >>> 32));

		return result;
	}

	/**
	 * Public and mutable. Changing a candidate while it sits in a hash-based collection changes
	 * its hash.
	 */
	public List<Integer> columns;
	public int duration;
	public long startTime;

	/**
	 * @param startTimeMillis start time to set.
	 */
	public void setStartTime(final long startTimeMillis) {
		this.startTime = startTimeMillis;
	}
}
