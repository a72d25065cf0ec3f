/*
 * Holds the data a program detail screen needs apart from the schedule itself, keyed either by an
 * airing ID or by a program ID plus an airing. Each of the two constructors sets exactly one of
 * the two IDs and leaves the other null.
 */
package com.draratro.tvsideview.common.detail;

import android.text.TextUtils;

import com.draratro.tvsideview.common.epg.ParceAiring;

import java.io.Serializable;

/**
 * @brief 番組詳細画面の表示に必要な，編成情報以外のセットデータ
 */
public class ProgramDetailDataHolder implements Serializable {

    public final String airingId;

    public final String programId;

    public final String programTitle;
    public String programSubTitle;
    public String categoryL1;
    public String channelNum;
    public String channelSignal;
    public String imageUrl;
    public String seasonId;

    /**
     * Only the program-ID constructor sets this, and only after the airing's start time and
     * channel ID have been checked as non-empty; otherwise it stays null until something assigns
     * it directly.
     */
    public ParceAiring airing;
    public long likeCount;

    /**
     * airingId を必須とするコンストラクタ
     */
    public ProgramDetailDataHolder(String airingId, String title, String subTitle) {
        this.airingId = airingId;
        this.programId = null;
        this.programTitle = title;
        this.programSubTitle = subTitle;
    }

    /**
     * programId を必須とするコンストラクタ
     * @param airing 番組詳細画面の表示には，ChannelId, ProgramStartTime を含む必要があるので，このクラスの必須要素とする
     * @exception IllegalArgumentException when program start time or channel id is empty
     */
    public ProgramDetailDataHolder(String programId, String title, String subTitle, ParceAiring airing) throws IllegalArgumentException {
        this.airingId = null;
        this.programId = programId;
        this.programTitle = title;
        this.programSubTitle = subTitle;
        // A null airing fails here with a NullPointerException rather than the
        // IllegalArgumentException, because its getter is called before any check runs.
        if (TextUtils.isEmpty(airing.getStartTime())) {
            throw new IllegalArgumentException("Start time is required when airing information is not available");
        }
        if (TextUtils.isEmpty(airing.getChannelid())) {
            throw new IllegalArgumentException("ChannelId is required when airing information is not available");
        }
        this.airing = airing;
    }
}
