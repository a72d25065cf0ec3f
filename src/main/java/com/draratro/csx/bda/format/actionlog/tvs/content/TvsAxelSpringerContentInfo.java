/*
 * Keeps program-linked trailer metadata: a name for the program-info URI plus four Integer flags,
 * all null until set. The URI name is limited to 1 to 256 characters through the getter's
 * @Restriction. Each flag getter instead names an enum from ITvsAxelSpringerContentInfo as its
 * allowed set, so the stored Integer is expected to equal one of that enum's getValue results.
 * Setters store values without checking.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * 予告・番組連動メタ情報。
 */
public class TvsAxelSpringerContentInfo implements ITvsAxelSpringerContentInfo {

    /**
     * フラグの最小値。
     */
    public static final int FLAG_MIN = 0;

    /**
     * フラグの最大値。
     */
    public static final int FLAG_MAX = 1;

    /**
     * 番組情報取得URIの名称の最小値。
     */
    public static final int SRV_NAME_MIN = 1;

    /**
     * 番組情報取得URIの名称の最大値。
     */
    public static final int SRV_NAME_MAX = 256;

    /**
     * 番組情報取得URIの名称。
     */
    private String srvName = null;

    /**
     * isTrailer。
     */
    private Integer isTrailer = null;

    /**
     * trailerAvailableFlag。
     */
    private Integer trailerAvailableFlag = null;

    /**
     * ratingAvailableFlag。
     */
    private Integer ratingAvailableFlag = null;

    /**
     * relatedAvailableFlag。
     */
    private Integer relatedAvailableFlag = null;

    /**
     * コンストラクタ。
     */
    public TvsAxelSpringerContentInfo() {
    }

    /**
     * 番組情報取得URIの名称を取得する。
     * @return 番組情報取得URIの名称
     */
    @Override
    @Restriction(min = SRV_NAME_MIN, max = SRV_NAME_MAX)
    public String getSrvName() {
        // Only the URI name accessors belong to ITvsAxelSpringerContentInfo; the four flag
        // accessors exist only on this class.
        return srvName;
    }

    /**
     * 番組情報取得URIの名称を設定する。
     * @param srvName 番組情報取得URIの名称
     */
    @Override
    public void setSrvName(String srvName) {
        // Stored as given; a 257-character name is accepted here and only exceeds the bound
        // declared on the getter.
        this.srvName = srvName;
    }

    /**
     * isTrailerを取得する。
     * @return isTrailer
     */
    @Restriction(clazz = ITvsAxelSpringerContentInfo.IsTrailer.class)
    public Integer getIsTrailer() {
        // Allowed values come from IsTrailer, whose constants carry 0 and 1, so a value such as 2
        // matches neither constant.
        return isTrailer;
    }

    /**
     * isTrailerを設定する。
     * @param isTrailer isTrailer
     */
    public void setIsTrailer(Integer isTrailer) {
        // Takes the raw Integer rather than the enum, so callers pass IsTrailer.TRAILER.getValue()
        // to record 1.
        this.isTrailer = isTrailer;
    }

    /**
     * trailerAvailableFlagを取得する。
     * @return trailerAvailableFlag
     */
    @Restriction(clazz = ITvsAxelSpringerContentInfo.AvailableFlag.class)
    public Integer getTrailerAvailableFlag() {
        // The three availability flags share AvailableFlag, so each one is expected to hold 0 or
        // 1.
        return trailerAvailableFlag;
    }

    /**
     * trailerAvailableFlagを設定する。
     * @param trailerAvailableFlag trailerAvailableFlag
     */
    public void setTrailerAvailableFlag(Integer trailerAvailableFlag) {
        // Null is accepted and leaves the flag unset.
        this.trailerAvailableFlag = trailerAvailableFlag;
    }

    /**
     * ratingAvailableFlagを取得する。
     * @return ratingAvailableFlag
     */
    @Restriction(clazz = ITvsAxelSpringerContentInfo.AvailableFlag.class)
    public Integer getRatingAvailableFlag() {
        // Checked against the same AvailableFlag set as the trailer flag.
        return ratingAvailableFlag;
    }

    /**
     * ratingAvailableFlagを設定する。
     * @param ratingAvailableFlag ratingAvailableFlag
     */
    public void setRatingAvailableFlag(Integer ratingAvailableFlag) {
        // Pass AvailableFlag.AVAILABLE.getValue() to store 1.
        this.ratingAvailableFlag = ratingAvailableFlag;
    }

    /**
     * relatedAvailableFlagを取得する。
     * @return relatedAvailableFlag
     */
    @Restriction(clazz = ITvsAxelSpringerContentInfo.AvailableFlag.class)
    public Integer getRelatedAvailableFlag() {
        // Uses AvailableFlag as well, so the three flags can be read and compared with the same
        // constants.
        return relatedAvailableFlag;
    }

    /**
     * relatedAvailableFlagを設定する。
     * @param relatedAvailableFlag relatedAvailableFlag
     */
    public void setRelatedAvailableFlag(Integer relatedAvailableFlag) {
        // Stored without checking that the value is 0 or 1.
        this.relatedAvailableFlag = relatedAvailableFlag;
    }

}
