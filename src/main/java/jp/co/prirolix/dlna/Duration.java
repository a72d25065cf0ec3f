/*
 * Holds a media duration as hours, minutes, seconds and milliseconds. It is built either from a
 * millisecond count or by parsing text of the form H:MM:SS with an optional dot and fraction, or
 * the literal "NOT_IMPLEMENTED". toString renders the parts back to that text form, and
 * getTimeMillis folds them back into milliseconds.
 */
package jp.co.prirolix.dlna;

import java.text.DecimalFormat;

public class Duration {

	private static final String DURATION_ZERO = "0";
	private static final String DURATION_DELIMITER = ":";
	private static final String FRACTION_DELIMITER = "\\.";
	private static final int MINUTES_LENGTH = 2;
	private static final int SECONDS_LENGTH = 2;
	private static final int FRACTION_LENGTH = 3;
	private static final int HOURS_LIMIT_LENGTH = 5;
	private static final int MINUTES_LIMIT_TIME = 60;
	private static final int SECONDS_LIMIT_TIME = 60;
	private static final int SECONDS_FIELD_NUMBER = 2;
	private static final int TIME_FIELD_NUMBER = 3;
	private static final int M_SEC = 1000;

	/**
	 * Set only by the text constructor for "NOT_IMPLEMENTED"; the time parts then all stay 0.
	 */
	private final boolean m_notImplemented;
	int m_hours = 0;
	int m_minutes = 0;
	int m_seconds = 0;
	int m_fraction = 0;

	public Duration(long arg) {
		if (arg < 0) {
			throw new IllegalArgumentException("duration is negative");
		}

		// Example: 3723456 ms gives 1 hour; the remainder 123456 gives 2 minutes; the remainder
		// 3456 gives 3 seconds and 456 ms.
		m_hours = (int) (arg / (3600 * M_SEC));
		arg %= 3600 * M_SEC;
		m_minutes = (int) (arg / (60 * M_SEC));
		arg %= 60 * M_SEC;
		m_seconds = (int) (arg / 1000);
		arg %= M_SEC;
		m_fraction = (int) arg;
		m_notImplemented = false;
	}

	public Duration(String arg) throws DataFormatException {
		if (arg == null) {
			throw new IllegalArgumentException("duration is null");
		}

		if (arg.equals("NOT_IMPLEMENTED")) {
			m_notImplemented = true;
		} else {
			// The limit of three keeps any further colons inside the seconds part, so "1:02:03:04"
			// leaves "03:04", which fails the two-digit seconds check.
			String splitStr[] = arg.split(DURATION_DELIMITER, TIME_FIELD_NUMBER);
			if (splitStr.length < TIME_FIELD_NUMBER) {
				throw new DataFormatException("only one or no colon exists.");
			}

			// Hours take up to five characters with no minimum; an empty hour fails parseInt and
			// becomes a DataFormatException.
			if (HOURS_LIMIT_LENGTH < splitStr[0].length()) {
				throw new DataFormatException("res@duration cannot parse: hour too long");
			}
			try {
				m_hours = Integer.parseInt(splitStr[0]);
			} catch (NumberFormatException e) {
				throw new DataFormatException("res@duration cannot parse: hour is not number",
						e);
			}

			if (MINUTES_LENGTH != splitStr[1].length()) {
				throw new DataFormatException("res@duration cannot parse: minute digits invalid");
			}
			try {
				m_minutes = Integer.parseInt(splitStr[1]);
			} catch (NumberFormatException e) {
				throw new DataFormatException(
						"res@duration cannot parse: minute is not number", e);
			}
			if (MINUTES_LIMIT_TIME <= m_minutes) {
				throw new DataFormatException(
						"res@duration cannot parse: minute value too big");
			}

			// FRACTION_DELIMITER is a regex, hence the escaped dot; without a dot the array has
			// one entry and m_fraction stays 0.
			splitStr = splitStr[2].split(FRACTION_DELIMITER, SECONDS_FIELD_NUMBER);
			if (SECONDS_LENGTH != splitStr[0].length()) {
				throw new DataFormatException("res@duration cannot parse: second digits invalid");
			}
			try {
				m_seconds = Integer.parseInt(splitStr[0]);
			} catch (NumberFormatException e) {
				throw new DataFormatException(
						"res@duration cannot parse: second is not number", e);
			}
			if (SECONDS_LIMIT_TIME <= m_seconds) {
				throw new DataFormatException(
						"res@duration cannot parse: second value too big");
			}

			// The fraction is cut or padded to three digits so it reads as milliseconds: ".5"
			// becomes 500, ".12345" becomes 123, and an empty fraction after a dot becomes 0.
			if (SECONDS_FIELD_NUMBER == splitStr.length) {
				if (FRACTION_LENGTH < splitStr[1].length()) {
					splitStr[1] = splitStr[1].substring(0, 3);
				} else if (FRACTION_LENGTH > splitStr[1].length()) {
					int fill = FRACTION_LENGTH - splitStr[1].length();
					for (int i = 0; i < fill; i++) {
						splitStr[1] = splitStr[1] + DURATION_ZERO;
					}
				}

				try {
					m_fraction = Integer.parseInt(splitStr[1]);
				} catch (NumberFormatException e) {
					throw new DataFormatException(
							"res@duration cannot parse: millisecond is not number", e);
				}
			}

			m_notImplemented = false;
		}
	}

	public boolean isNotImplemented() {
		return m_notImplemented;
	}

	public int getHours() {
		return m_hours;
	}

	public int getMinutes() {
		return m_minutes;
	}

	public int getFraction() {
		return m_fraction;
	}

	public int getSeconds() {
		return m_seconds;
	}

	public String toString() {
		// Hours are not padded and the fraction is dropped when zero, giving 1:02:03 rather than
		// 1:02:03.456.
		if (0 == m_fraction) {
			return (m_hours + DURATION_DELIMITER + getNumFigureStr(m_minutes, MINUTES_LENGTH)
					+ DURATION_DELIMITER + getNumFigureStr(m_seconds, SECONDS_LENGTH));
		} else {
			return (m_hours + DURATION_DELIMITER + getNumFigureStr(m_minutes, MINUTES_LENGTH)
					+ DURATION_DELIMITER + getNumFigureStr(m_seconds, SECONDS_LENGTH) + "." + getNumFigureStr(
					m_fraction, FRACTION_LENGTH));
		}
	}

	public long getTimeMillis() {
		long sumTimeMsec = 0;
		// Example: 1 h, 2 min, 3 s and 456 ms give 62, then 3723, then 3723456.
		sumTimeMsec = (m_hours * 60) + m_minutes;
		sumTimeMsec = (sumTimeMsec * 60) + m_seconds;
		sumTimeMsec = (sumTimeMsec * 1000) + m_fraction;
		return sumTimeMsec;
	}

	/**
	 * Builds a pattern of figure zeros; for example, figure 3 gives "000", so 7 is rendered as
	 * "007".
	 */
	protected String getNumFigureStr(int number, int figure) {
		String format = DURATION_ZERO;
		for (int i = 0; i < figure - 1; i++) {
			format = format + DURATION_ZERO;
		}

		DecimalFormat formatter = new DecimalFormat(format);
		return formatter.format(number);
	}
}
