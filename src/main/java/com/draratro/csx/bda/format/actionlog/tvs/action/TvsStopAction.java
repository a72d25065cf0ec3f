/*
 * Holds the details of a playback stop: start and stop positions, start and stop times with a
 * separate hour offset, stop cause, resolution, charge type and output type. Each getter declares
 * its limit through @Restriction, as a length bound, numeric range, pattern or enum class, while
 * the setters assign without checks. Charge and output type have no counterpart in ITvsStopAction,
 * so code typed as the interface sees only the other fields.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayAction;

/**
 * <pre>
 * TV SA Actionログのtvs:stop属性内で必要となるクラスです。
 * {@link ITvsStopAction}クラスのインタフェースを継承しています。
 * </pre>
 */
public class TvsStopAction implements ITvsStopAction{

    /** stopByの最大文字数 */
    public static final int STOPBY_MAX_LENGTH      = 128;
    /** stopByの最小文字数 */
    public static final int STOPBY_MIN_LENGTH      = 1;
    /** timezoneOffsetの最大値*/
    public static final int TIMEZONE_OFFSET_MAX = 12;
    /** timezoneOffsetの最小値*/
    public static final int TIMEZONE_OFFSET_MIN = -12;
    /** start/stop時刻の正規表現*/
    public static final String REGEX_HHMMSS = "\\d{2}:\\d{2}:\\d{2}";
    /**
     * Matches a four-digit year, two-digit month and day, a literal T, then two-digit hours,
     * minutes and seconds. It has no fraction or zone suffix, since the offset is kept in
     * timezoneOffset.
     */
    public static final String REGEX_RFC5424 = "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}";
    /** resolutionの最大文字数 */
    public static final int RESOLUTION_MAX_LENGTH      = 64;
    /** resolutionの最小文字数 */
    public static final int RESOLUTION_MIN_LENGTH      = 1;


    /**
     * 映像/音声のタイプ(HLS/SSプロキシ経由など)
     * {@link TvPlayAction.OutputType}
     *
     */
    private String outputType = null;

    /**
     * 実際の解像度
     *
     */
    private String resolution = null;

    /**
     * 再生コンテンツの開始時刻
     * 任意(指定する場合は以下フォーマットに従う事)
     * フォーマット: yyyy-MM-ddTHH:mm:ss
     *
     */
    private String startTime = null;

    /**
     * A whole-hour offset, left null unless set, with no explicit initialiser unlike the other
     * fields.
     */
    private Integer timezoneOffset;
    /**
     * 再生コンテンツの初期再生位置
     * 任意(指定する場合は以下フォーマットに従う事)
     * フォーマット: hh:mm:ss
     *
     */
    private String startPosition = null;

    /**
     * 再生停止位置
     * フォーマット: hh:mm:ss
     *
     */
    private String stopPosition = null;

    /**
     * コンテンツの視聴終了を引き起こした要因
     * 任意
     *
     */
    private String stopBy = null;

    /**
     * 再生コンテンツの停止時刻
     * 任意(指定する場合は以下フォーマットに従う事)
     * フォーマット: yyyy-MM-ddTHH:mm:ss
     *
     */
    private String stopTime = null;

    /**
     * Charge is not declared in ITvsStopAction, so only code holding TvsStopAction itself can read
     * or set it.
     */
    private String charge = null;

    /**
     * <pre>
     * Not mandatory parameter
     * Indicate the charge type of content that the particular user watches.
     * </pre>
     * @return charge
     */
    @Restriction(clazz = ITvsStopAction.ChargeType.class)
    public String getCharge() {
        return charge;
    }

    /**
     * <pre>
     * Set charge type of content representing the particular user watch charge status
     * </pre>
     * @param charge
     */
    public void setCharge(String charge) {
        this.charge = charge;
    }
	/**
	 * Output type is also outside the interface. Its permitted texts come from
	 * TvPlayAction.OutputType in the tv package.
	 */
	@Restriction(clazz = TvPlayAction.OutputType.class)
	public String getOutputType() {
		return outputType;
	}
	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}
	@Override
	@Restriction(max = RESOLUTION_MAX_LENGTH, min = RESOLUTION_MIN_LENGTH)
	public String getResolution() {
		return resolution;
	}
	@Override
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	/**
	 * startTime and stopTime share REGEX_RFC5424, so both use the same date, T and time layout.
	 */
	@Override
	@Restriction(regex = REGEX_RFC5424)
	public String getStartTime() {
		return startTime;
	}
	@Override
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * The range runs from -12 to 12 inclusive of whole hours, so 13 or -13 lies outside it.
	 */
	@Override
    @Restriction(max = TIMEZONE_OFFSET_MAX, min = TIMEZONE_OFFSET_MIN)
	public Integer getTimezoneOffset() {
		return timezoneOffset;
	}
	@Override
	public void setTimezoneOffset(Integer timezoneOffset) {
		this.timezoneOffset = timezoneOffset;
	}
	/**
	 * Both positions use REGEX_HHMMSS, e.g. 01:02:03. Each part needs exactly two digits, so
	 * 1:02:03 does not match.
	 */
	@Override
    @Restriction(regex = REGEX_HHMMSS)
	public String getStartPosition() {
		return startPosition;
	}
	@Override
	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}
	@Override
    @Restriction(regex = REGEX_HHMMSS)
	public String getStopPosition() {
		return stopPosition;
	}
	@Override
	public void setStopPosition(String stopPosition) {
		this.stopPosition = stopPosition;
	}
	/**
	 * The stop cause takes 1 to 128 characters.
	 */
	@Override
    @Restriction(max = STOPBY_MAX_LENGTH, min = STOPBY_MIN_LENGTH)
	public String getStopBy() {
		return stopBy;
	}
	@Override
	public void setStopBy(String stopBy) {
		this.stopBy = stopBy;
	}
	@Override
	@Restriction(regex = REGEX_RFC5424)
	public String getStopTime() {
		return stopTime;
	}
	@Override
	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}
}
