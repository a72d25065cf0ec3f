/*
 * Holds the values of one stop action as a mutable bean that implements ITvsStopAction. Callers
 * fill it through the setters, and readers of the interface get the values back through the
 * getters. Every field starts as null, so any value that is never set reads back as null rather
 * than as a default.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.action;

import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayAction;
import com.draratro.csx.bda.format.actionlog.tvs.action.ITvsStopAction;

public class StopParam implements ITvsStopAction{

	/**
	 * The output type uses the enum nested in TvPlayAction, while the charge field below uses the
	 * one nested in ITvsStopAction.
	 */
	private TvPlayAction.OutputType outputType = null;
	private String resolution = null;

	/**
	 * Start and stop times are kept as the strings given, with no parsing or format check. The
	 * timezone offset is stored apart as a nullable Integer.
	 */
	private String startTime = null;
	private Integer timezoneOffset = null;
	private String startPosition = null;
	private String stopPosition = null;
	private String stopBy = null;
	private String stopTime = null;
	private ITvsStopAction.ChargeType charge = null;

	public TvPlayAction.OutputType getOutputType() { return outputType;}
	public void setOutputType(TvPlayAction.OutputType type) { this.outputType = type;}
	@Override public String getResolution() { return resolution; }
	@Override public void setResolution(String resolution) { this.resolution = resolution; }
	@Override public String getStartTime() { return startTime; }
	@Override public void setStartTime(String startTime) { this.startTime = startTime; }
	@Override public Integer getTimezoneOffset() { return timezoneOffset; }
	@Override public void setTimezoneOffset(Integer timeZoneOffset) { this.timezoneOffset = timeZoneOffset; }
	@Override public String getStartPosition() { return startPosition; }
	@Override public void setStartPosition(String startPosition) { this.startPosition = startPosition; }
	@Override public String getStopPosition() { return stopPosition; }
	@Override public void setStopPosition(String stopPosition) { this.stopPosition = stopPosition; }
	@Override public String getStopBy() { return stopBy; }
	@Override public void setStopBy(String stopBy) { this.stopBy = stopBy; }
	@Override public String getStopTime() { return stopTime; }
	@Override public void setStopTime(String stopTime) { this.stopTime = stopTime; }
	public ChargeType getCharge() { return charge; }
	public void setCharge(ChargeType charge) { this.charge = charge; }
}
