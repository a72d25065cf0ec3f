package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Boxed fields let any value stay null until set.
 */
public class PlayingContentInfo {
    public String uri;
    public String source;
    public String title;
    public String dispNum;
    public String originalDispNum;
    public String tripletStr;
    public Integer programNum;
    public String programTitle;
    public String startDateTime;
    public Integer durationSec;
    public String mediaType;
    public String playSpeed;
    public String bivl_serviceId;
    public String bivl_assetId;
    public String bivl_provider;
}
