package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

/**
 * Boxed field types let every field stay null until set, including numbers and flags.
 */
public class Content {
    public String uri;
    public String title;
    public Integer index;
    public String dispNum;
    public String originalDispNum;
    public String tripletStr;
    public Integer programNum;
    public String programMediaType;
    public Integer directRemoteNum;
    public String startDateTime;
    public Integer durationSec;
    public String channelName;
    /**
     * Held as an Integer, so sizes above 2,147,483,647 bytes (about 2 GiB) do not fit.
     */
    public Integer fileSizeByte;
    public Boolean isProtected;
    public Boolean isAlreadyPlayed;
}
