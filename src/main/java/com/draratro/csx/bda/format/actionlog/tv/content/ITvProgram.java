/*
 * Declares getter and setter pairs for three String ids: program, channel and airing.
 */
package com.draratro.csx.bda.format.actionlog.tv.content;

public interface ITvProgram {
    String getProgramId();
    void setProgramId(String programId);

    String getChannelId();
    void setChannelId(String channelId);

    String getAiringId();
    void setAiringId(String airingId);


}
