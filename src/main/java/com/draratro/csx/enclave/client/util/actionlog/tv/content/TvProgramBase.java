/*
 * Aggregates what is logged about one TV program: airing, program and channel identifiers as
 * strings, plus a signal, recorded parameters and recommended parameters. The three nested parts
 * are held by reference, so changes made through getSignal() or the other getters alter this
 * program's data directly. All fields start null, and a program may carry any subset of them.
 */
package com.draratro.csx.enclave.client.util.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.tv.content.ITvProgram;

public class TvProgramBase implements ITvProgram {

    private String airingId = null;
    private String programId = null;
    private String channelId = null;
    /**
     * The nested parts are typed as the concrete Base classes, so these setters accept only those
     * classes, not any other implementation of ISignal or the parameter interfaces.
     */
    private SignalBase signal = null;
    private RecordedParamBase recordedParam = null;
    private RecommendedParamBase recommendedParam = null;

    @Override
    public String getAiringId() {
        return airingId;
    }

    @Override
    public void setAiringId(String airingId) {
        this.airingId = airingId;
    }

    @Override
    public String getProgramId() {
        return programId;
    }

    @Override
    public void setProgramId(String programId) {
        this.programId = programId;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public SignalBase getSignal() {
        return signal;
    }

    public void setSignal(SignalBase signal) {
        this.signal = signal;
    }

    public RecordedParamBase getRecordedParam() {
        return recordedParam;
    }

    public void setRecordedParam(RecordedParamBase recordedParam) {
        this.recordedParam = recordedParam;
    }

    public RecommendedParamBase getRecommendedParam() {
        return recommendedParam;
    }

    public void setRecommendedParam(RecommendedParamBase recommendedParam) {
        this.recommendedParam = recommendedParam;
    }

}
