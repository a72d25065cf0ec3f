/*
 * Mutable holder for one broadcast signal's details: input and source type, event id, program and
 * service names, channel number, start and end times, genre lists, program length, and channel and
 * airing URIs. Every field starts null, and each setter stores its argument exactly as given, with
 * no validation, conversion or copying. TvProgramBase keeps one of these as its signal.
 */
package com.draratro.csx.enclave.client.util.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.tv.content.ISignal;

import java.util.List;

public class SignalBase implements ISignal {

    private InputType inputType = null;
    /**
     * Boxed, so null can mark an unknown event id and stay distinct from a real id of 0.
     */
    private Integer eventId = null;
    private String programName = null;
    private String srvName = null;
    /**
     * The channel number and the original display number are strings, so leading zeros or
     * non-digit characters are kept exactly as given.
     */
    private String channelNumber = null;
    private String trip = null;
    /**
     * Start and end times are plain strings; nothing here parses them or checks that the end comes
     * after the start.
     */
    private String startTime = null;
    private String endTime = null;
    private String originalDispNum = null;
    private SignalSource signalSource = null;
    /**
     * Both genre lists are held by reference: a list passed to a setter and later changed by the
     * caller changes what the getter returns, and callers of the getter receive that same list.
     */
    private List<Integer> genres = null;
    private List<Integer> detailGenres = null;
    /**
     * No unit or range is enforced on the length; null means unset, not zero.
     */
    private Integer programLength = null;
    private String channelUri = null;
    private String airingUri = null;

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    @Override
    public Integer getEventId() {
        return eventId;
    }

    @Override
    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    @Override
    public String getProgramName() {
        return programName;
    }

    @Override
    public void setProgramName(String programName) {
        this.programName = programName;
    }

    @Override
    public String getSrvName() {
        return srvName;
    }

    @Override
    public void setSrvName(String srvName) {
        this.srvName = srvName;
    }

    @Override
    public String getChannelNumber() {
        return channelNumber;
    }

    @Override
    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    @Override
    public String getTrip() {
        return trip;
    }

    @Override
    public void setTrip(String trip) {
        this.trip = trip;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getOriginalDispNum() {
        return originalDispNum;
    }

    @Override
    public void setOriginalDispNum(String originalDispNum) {
        this.originalDispNum = originalDispNum;
    }

    public SignalSource getSignalSource() {
        return signalSource;
    }

    public void setSignalSource(SignalSource signalSource) {
        this.signalSource = signalSource;
    }

    @Override
    public List<Integer> getGenres() {
        return genres;
    }

    @Override
    public void setGenres(List<Integer> genres) {
        this.genres = genres;
    }

    @Override
    public List<Integer> getDetailGenres() {
        return detailGenres;
    }

    @Override
    public void setDetailGenres(List<Integer> detailGenres) {
        this.detailGenres = detailGenres;
    }

    @Override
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

}
