/*
 * Holds the content details of a TV program carried under an ActionLog's Content, as nullable
 * fields behind getter and setter pairs. The public constants supply the bounds, list sizes and
 * patterns that the @Restriction annotations on the getters refer to. Each rule therefore sits on
 * the getter, while the setter stores whatever it is given. Every field starts as null. An
 * instance is filled only through its setters.
 */
package com.draratro.csx.bda.format.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * TVプログラムのContent。<br>
 * ActionLogのContent下に格納されるコンテンツ情報。<br>
 */
public class TvProgramContentInfo implements IRecommendedParam, IRecordedParam, ISignal, ITvProgram {

	static public final String YEAR_REGEX = "\\d{4}";
	static public final String MONTH_REGEX = "\\d{1,2}";
	static public final String DAY_REGEX = "\\d{1,2}";
	static public final String HOUR_REGEX = "\\d{1,2}";
	static public final String MINUTE_REGEX = "\\d{1,2}";
	static public final String SECOND_REGEX = "\\d{1,2}";
	static public final String DOUBLE_DIGITS_REGEX = "\\d{1,2}";
	static public final String QUADRUPLE_DIGITS_REGEX = "\\d{4}";
	/**
	 * Joining the parts gives \d{4}-\d{1,2}-\d{1,2}T\d{1,2}:\d{1,2}:\d{1,2}Z. Every part after the
	 * year takes one or two digits, so both 2015-03-07T09:05:00Z and 2015-3-7T9:5:0Z fit. A time
	 * with fractional seconds fits nowhere in the pattern, nor does one with an offset such as
	 * +09:00 in place of Z. The digit parts are not range checked, so a month of 99 still fits.
	 */
	static public final String TIME_REGEX = YEAR_REGEX + "-" + MONTH_REGEX + "-" + DAY_REGEX + "T"
		+ HOUR_REGEX + ":" + MINUTE_REGEX + ":" + SECOND_REGEX + "Z";
	/**
	 * The pattern is anchored at both ends: one to ten digits, at most one dot or hyphen, then up
	 * to ten more digits. So 4, 4.1 and 011-2 fit, and 4. fits too because the trailing digits may
	 * be absent. 4.1.2 and an empty string do not.
	 */
	static public final String CHANNEL_NUMBER_REGEX = "^[0-9]{1,10}[\\.\\-]{0,1}[0-9]{0,10}$";
	/**
	 * Same pattern as CHANNEL_NUMBER_REGEX, held in its own constant for getOriginalDispNum.
	 */
	static public final String ORIGINAL_DISP_NUM_REGEX = "^[0-9]{1,10}[\\.\\-]{0,1}[0-9]{0,10}$";
	/**
	 * Three dot-separated fields: the first two take zero to five digits each, the last one to
	 * five. So 32736.32736.1024 and ..5 fit, while 1.2 (one dot) and 1.2. (empty last field) do
	 * not.
	 */
	static public final String TRIP_REGEX = "^([0-9]{0,5}\\.){2}[0-9]{1,5}$";

	static public final int DETAIL_GENRE_MIN = 0;
	static public final int DETAIL_GENRE_MAX = 255;
	static public final int DETAIL_GENRE_LIST_MAX = 3;
	static public final int PROGRAM_LENGTH_MIN = 0;
	static public final int PROGRAM_LENGTH_MAX = 999;
	static public final int EVENT_ID_MIN = 0;
	static public final int EVENT_ID_MAX = 65535;
	static public final int SRV_NAME_MIN_LENGTH = 1;
	static public final int SRV_NAME_MAX_LENGTH = 2048;
	/**
	 * Same shape as the detail genre limits but narrower: values 0 through 15, at most three per
	 * list, used on getGenres.
	 */
	static public final int GENRE_MIN = 0;
	static public final int GENRE_MAX = 15;
	static public final int GENRE_LIST_MAX = 3;
	static public final int REASON_VALUE_MIN_LENGTH = 1;
	static public final int REASON_VALUE_MAX_LENGTH = 128;
	static public final int PROGRAM_NAME_MIN_LENGTH = 1;
	static public final int PROGRAM_NAME_MAX_LENGTH = 2048;
	static public final int CHANNEL_ID_MIN_LENGTH = 1;
	static public final int CHANNEL_ID_MAX_LENGTH = 128;
	static public final int AIRING_ID_MIN_LENGTH = 1;
	static public final int AIRING_ID_MAX_LENGTH = 128;
	static public final int PROGRAM_ID_MIN_LENGTH = 1;
	static public final int PROGRAM_ID_MAX_LENGTH = 128;

	/* AIRING ID */
	private String airingId = null;

	/* PROGRAM ID */
	private String programId = null;

	/* CHANNEL ID */
	private String channelId = null;

	/* INPUT TYPE */
	private String inputType = null;

	/* 放送イベントID */
	private Integer eventId = null;

	/* プログラム名 */
	private String programName = null;

	/* 放送サービス名 */
	private String srvName = null;

	/* クライアント独自のチャンネル番号 */
	private String channelNumber = null;

	/* TRIP */
	private String trip = null;

	/* 放送開始日時 */
	private String startTime = null;

	/* 放送終了日時 */
	private String endTime = null;

	/* ActionLogsの対象が放送局からのコンテンツの場合、そのコンテンツの表示順番号 */
	private String originalDispNum = null;

	/* シグナルソース */
	private String signalSource = null;

	/* ジャンル */
	private java.util.List<Integer> genres = null;

	/* 詳細ジャンル */
	private java.util.List<Integer> detailGenres = null;

	/* プログラム長 */
	private Integer programLength = null;

	/* チャンネルのUri */
	private String channelUri = null;

	/* 放送のUri */
	private String airingUri = null;

	/* 予約種別 */
	private String reservationType = null;

	/* 予約期間 */
	private String reservationPeriod = null;

	/* 予約率 */
	private String reservationRate = null;

	/* CategoryType */
	private String categoryType = null;

	/* ReasonType */
	private String reasonType = null;

	/* ReasonValue */
	private String reasonValue = null;

	/**
	 * The restriction takes its limits from the AIRING_ID constants. The getter itself just
	 * returns the stored value, which is null until setAiringId is called.
	 */
	@Override
	@Restriction(max = AIRING_ID_MAX_LENGTH, min = AIRING_ID_MIN_LENGTH)
	public String getAiringId() {
		return airingId;
	}

	/**
	 * Stores the value as given, with no check against the getter's restriction. Null, an empty
	 * string or a 200-character id are all accepted here.
	 */
	@Override
	public void setAiringId(String airingId) {
		this.airingId = airingId;
	}

	@Override
	@Restriction(max = PROGRAM_ID_MAX_LENGTH, min = PROGRAM_ID_MIN_LENGTH)
	public String getProgramId() {
		return programId;
	}

	@Override
	public void setProgramId(String programId) {
		this.programId = programId;
	}

	@Override
	@Restriction(max = CHANNEL_ID_MAX_LENGTH, min = CHANNEL_ID_MIN_LENGTH)
	public String getChannelId() {
		return channelId;
	}

	@Override
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Unlike the bounded getters, this restriction names a type through clazz instead of limits or
	 * a pattern. The field is still a plain String, so the setter takes any text.
	 */
	@Restriction(clazz = InputType.class)
	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	@Override
	@Restriction(max = EVENT_ID_MAX, min = EVENT_ID_MIN)
	public Integer getEventId() {
		return eventId;
	}

	@Override
	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}

	@Override
	@Restriction(max = PROGRAM_NAME_MAX_LENGTH, min = PROGRAM_NAME_MIN_LENGTH)
	public String getProgramName() {
		return programName;
	}

	@Override
	public void setProgramName(String programName) {
		this.programName = programName;
	}

	@Override
	@Restriction(max = SRV_NAME_MAX_LENGTH, min = SRV_NAME_MIN_LENGTH)
	public String getSrvName() {
		return srvName;
	}

	@Override
	public void setSrvName(String srvName) {
		this.srvName = srvName;
	}

	@Override
	@Restriction(regex = CHANNEL_NUMBER_REGEX)
	public String getChannelNumber() {
		return channelNumber;
	}

	@Override
	public void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	@Override
	@Restriction(regex = TRIP_REGEX)
	public String getTrip() {
		return trip;
	}

	@Override
	public void setTrip(String trip) {
		this.trip = trip;
	}

	/**
	 * Start and end times share TIME_REGEX. Nothing here compares them, so an end time earlier
	 * than the start time is stored as is.
	 */
	@Override
	@Restriction(regex = TIME_REGEX)
	public String getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	@Override
	@Restriction(regex = TIME_REGEX)
	public String getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	@Restriction(regex = ORIGINAL_DISP_NUM_REGEX)
	public String getOriginalDispNum() {
		return originalDispNum;
	}

	@Override
	public void setOriginalDispNum(String originalDispNum) {
		this.originalDispNum = originalDispNum;
	}

	@Restriction(clazz = SignalSource.class)
	public String getSignalSource() {
		return signalSource;
	}

	public void setSignalSource(String signalSource) {
		this.signalSource = signalSource;
	}

	/**
	 * Returns the list reference itself, not a copy. Changes a caller makes to it, or to the list
	 * passed to setGenres, show up in this object.
	 */
	@Override
	@Restriction(max = GENRE_MAX, maxListSize = GENRE_LIST_MAX, min = GENRE_MIN)
	public java.util.List<Integer> getGenres() {
		return genres;
	}

	@Override
	public void setGenres(java.util.List<Integer> genres) {
		this.genres = genres;
	}

	@Override
	@Restriction(max = DETAIL_GENRE_MAX, maxListSize = DETAIL_GENRE_LIST_MAX, min = DETAIL_GENRE_MIN)
	public java.util.List<Integer> getDetailGenres() {
		return detailGenres;
	}

	@Override
	public void setDetailGenres(java.util.List<Integer> detailGenres) {
		this.detailGenres = detailGenres;
	}

	@Override
	@Restriction(max = PROGRAM_LENGTH_MAX, min = PROGRAM_LENGTH_MIN)
	public Integer getProgramLength() {
		return programLength;
	}

	@Override
	public void setProgramLength(Integer programLength) {
		this.programLength = programLength;
	}


	@Override
	public String getChannelUri() {
		return channelUri;
	}

	@Override
	public void setChannelUri(String channelUri) {
		this.channelUri = channelUri;
	}

	@Override
	public String getAiringUri() {
		return airingUri;
	}

	@Override
	public void setAiringUri(String airingUri) {
		this.airingUri = airingUri;
	}

	/**
	 * The reservation, category and reason type getters use the same clazz form as getInputType
	 * and getSignalSource.
	 */
	@Restriction(clazz = ReservationType.class)
	public String getReservationType() {
		return reservationType;
	}

	public void setReservationType(String reservationType) {
		this.reservationType = reservationType;
	}

	@Restriction(clazz = ReservationPeriod.class)
	public String getReservationPeriod() {
		return reservationPeriod;
	}

	public void setReservationPeriod(String reservationPeriod) {
		this.reservationPeriod = reservationPeriod;
	}

	@Restriction(clazz = ReservationRate.class)
	public String getReservationRate() {
		return reservationRate;
	}

	public void setReservationRate(String reservationRate) {
		this.reservationRate = reservationRate;
	}

	@Restriction(clazz = CategoryType.class)
	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	@Restriction(clazz = ReasonType.class)
	public String getReasonType() {
		return reasonType;
	}

	public void setReasonType(String reasonType) {
		this.reasonType = reasonType;
	}

	@Override
	@Restriction(max=REASON_VALUE_MAX_LENGTH,min=REASON_VALUE_MIN_LENGTH)
	public String getReasonValue() {
		return reasonValue;
	}

	@Override
	public void setReasonValue(String reasonValue) {
		this.reasonValue = reasonValue;
	}

}
