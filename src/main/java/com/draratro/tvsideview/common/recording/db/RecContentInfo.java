/*
 * Wraps one recorded item that comes from one of three sources and gives it a single set of
 * getters. Each constructor stores its source object, leaves the other two source fields null and
 * fixes contentType. Most getters switch on contentType to read the matching source, so the same
 * getter reads a different property for each source. Getters named after one source check that
 * field for null and return false, null, -1 or 0 for other content, while the switch-based getters
 * dereference the source directly. The title field is separate state, changed through setTitle or
 * by direct assignment.
 */
package com.draratro.tvsideview.common.recording.db;

import broadcast.BroadcastInfoBuilder;

import com.draratro.tvsideview.common.scalar.ChannelInfo;

import app.recording5.RecordingInfo;

public class RecContentInfo {
    public final ContentType contentType;

    /**
     * Not final because setRestricted reassigns it for scalar content; null for xsrs and move
     * content.
     */
    public ChannelInfo scalarInfo;
    public final RecordingInfo xsrsInfo;
    public final BroadcastInfoBuilder moveInfo;

    public final int contentNumber;

    public String title;

    public enum RecordingType {
        USER_RECORDING,
        RANDOM_RECORDING,
        OTHER;

        /**
         * Returns the constants in declaration order as a new array on each call, so a caller may
         * change the array without affecting other callers.
         */
        public static RecordingType[] allValues() {
            return new RecordingType[]{
                    USER_RECORDING, RANDOM_RECORDING, OTHER
            };
        }
    }

    public enum ContentType {
        scalar,
        xsrs,
        move;

        /**
         * Same contract as RecordingType.allValues: declaration order, a fresh array per call.
         */
        public static ContentType[] allValues() {
            return new ContentType[]{scalar, xsrs, move};
        }
    }


    /**
     * The three constructors differ only in which source they keep. Passing a null source still
     * sets contentType, and the switch-based getters then throw NullPointerException.
     */
    public RecContentInfo(int contentNumber, ChannelInfo scalarInfo) {
        this.scalarInfo = scalarInfo;
        this.xsrsInfo = null;
        this.moveInfo = null;
        this.contentNumber = contentNumber;
        this.contentType = ContentType.scalar;
    }

    public RecContentInfo(int contentNumber, RecordingInfo xsrsInfo) {
        this.scalarInfo = null;
        this.xsrsInfo = xsrsInfo;
        this.moveInfo = null;
        this.contentNumber = contentNumber;
        this.contentType = ContentType.xsrs;
    }

    public RecContentInfo(int contentNumber, BroadcastInfoBuilder moveInfo) {
        this.scalarInfo = null;
        this.xsrsInfo = null;
        this.moveInfo = moveInfo;
        this.contentNumber = contentNumber;
        this.contentType = ContentType.move;
    }


    /**
     * For xsrs the result is true unless getResolution() is exactly 1, so both 0 and 2 give true.
     * Move and scalar return their flags unchanged.
     */
    public boolean isRestricted() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.getResolution() != 1;
            case move:
                return moveInfo.isEnabled();
            case scalar:
            default:
                return scalarInfo.visible;
        }
    }

    /**
     * Callable on any content type, because non-move content has a null moveInfo and gets false.
     */
    public boolean isMoveFlagged() {
        return moveInfo != null ? moveInfo.isScrambled() : false;
    }

    public boolean isXsrsFlagged() {
        return xsrsInfo != null ? xsrsInfo.isNew() : false;
    }

    public boolean isProtectedContent() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.isHd();
            case move:
                return moveInfo.isRecordable();
            case scalar:
            default:
                return scalarInfo.enabled;
        }
    }

    /**
     * Move content is never excluded; only xsrs and scalar consult their source.
     */
    public boolean isExcluded() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.isCopyProtected();
            case scalar:
                return scalarInfo.recorded;
            case move:
            default:
                return false;
        }
    }

    public boolean isMoveLocked() {
        if (moveInfo != null) {
            return moveInfo.isHd();
        } else {
            return false;
        }
    }

    /**
     * Writes the same properties that isProtectedContent reads: setHd for xsrs, setRecordable for
     * move and enabled for scalar. The xsrs and move sources are changed through calls on the
     * objects themselves, whereas for scalar content scalarInfo is reassigned to a builder result
     * copied from the old value with setEnabled applied.
     */
    public void setRestricted(boolean restricted) {
        switch (contentType) {
            case xsrs:
                xsrsInfo.setHd(restricted);
                break;
            case move:
                moveInfo.setRecordable(restricted);
                break;
            case scalar:
            default:
                scalarInfo = new ChannelInfo.ChannelInfoBuilder().copyFrom(scalarInfo)
                        .setEnabled(restricted)
                        .build();
                break;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * True only for xsrs content whose subtitle is exactly "MOB". The null checks keep other
     * content and a missing subtitle from throwing.
     */
    public boolean isMobileContent() {
        return xsrsInfo != null
                && xsrsInfo.getSubtitle() != null
                && xsrsInfo.getSubtitle().equals("MOB");
    }

    /**
     * xsrs returns getDuration() unchanged. Move maps its service id string to a code, for example
     * "ARIB_BS" gives 3. Any other id, or null, gives 0 because equals is called on the literal.
     * Scalar content gives -1.
     */
    public int getBroadcastType() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.getDuration();
            case move:
                String broadcastType = moveInfo.getServiceId();
                if("ARIB_TB".equals(broadcastType)) {
                    return 2;
                } else if("ARIB_BS".equals(broadcastType)) {
                    return 3;
                } else if("ARIB_CS".equals(broadcastType)) {
                    return 4;
                } else if("IPTVF_IPMC".equals(broadcastType)) {
                    return 10;
                }
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Scalar content gets null, since only xsrs and move have a branch.
     */
    public String getChannelId() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.getCategory();
            case move:
                return moveInfo.getNetworkId();
            default:
                return null;
        }
    }

    public String getChannelName() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.getChannelId();
            case move:
                return moveInfo.getGuideId();
            case scalar:
            default:
                return scalarInfo.subtitle;
        }
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getXsrsSource() {
        return xsrsInfo != null ? xsrsInfo.getRecordingCode() : null;
    }

    public String getMoveUrl() {
        return moveInfo != null ? moveInfo.getLogoUrl() : null;
    }

    public String getMoveSource() {
        return moveInfo != null ? moveInfo.getDescription() : null;
    }

    public int getDurationSec() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.getIndex();
            case move:
                return moveInfo.getChannelNumber();
            case scalar:
            default:
                return (int) scalarInfo.score;
        }
    }

    public int getMoveNumber() {
        return moveInfo != null ? moveInfo.getDurationMinutes() : -1;
    }

    /**
     * Chooses by which source is non-null, not by contentType: the scalar number first, then the
     * xsrs priority, else -1. Move content therefore always gets -1.
     */
    public int getIndex() {
        return scalarInfo != null ? scalarInfo.number : xsrsInfo != null ? xsrsInfo.getPriority() : -1;
    }

    /**
     * The scalar branch returns a constant without reading scalarInfo, so it does not throw even
     * if scalarInfo is null.
     */
    public String getGenre() {
        switch(contentType) {
            case xsrs:
                return xsrsInfo.getProgramName();
            case move:
                return moveInfo.getTitle();
            case scalar:
            default:
                //Genreについては現状ジャンル情報がないのでここで定数を挿入する
                return "ジャンルなし";
        }
    }

    public int getContentNumber() {
        return contentNumber;
    }

    public String getXsrsUuid() {
        return xsrsInfo != null ? xsrsInfo.getVideoCodec() : null;
    }

    public String getMoveUuid() {
        return moveInfo != null ? moveInfo.getGenre() : null;
    }

    public String getMoveTitle() {
        return moveInfo == null ? null : moveInfo.getServiceName();
    }

    /**
     * Only xsrs content carries a recording type; move and scalar content always report OTHER.
     */
    public RecordingType getRecordingType() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.getRecordingType();
            case move:
            case scalar:
            default:
                return RecordingType.OTHER;
        }
    }

    /**
     * Reads scalarInfo without a null check, so call it only on scalar content built with a
     * non-null source.
     */
    public int getScalarPriority() {
        return scalarInfo.position;
    }

    /**
     * Never returns null: a null from the source becomes "". A null source object still throws.
     */
    public String getDisplayTitle() {
        String title;
        switch (contentType) {
            case xsrs:
                title = xsrsInfo.getRecordedPath();
                break;
            case move:
                title = moveInfo.getDateText();
                break;
            case scalar:
            default:
                title = scalarInfo.thumbnailUrl;
                break;
        }
        return title == null ? "" : title;
    }

    public int getMoveStatus() {
        return moveInfo != null ? moveInfo.getPriority() : -1;
    }

    public String getSourceUrl() {
        switch (contentType) {
            case xsrs:
                return xsrsInfo.getEpisodeTitle();
            case move:
                return moveInfo.getLabel();
            case scalar:
            default:
                return scalarInfo.code;
        }
    }

    public String getXsrsId() {
        return xsrsInfo != null ? xsrsInfo.getTitle() : null;
    }

    /**
     * Dereferences moveInfo without a check, unlike the other move getters, so call it only on
     * move content.
     */
    public int getMoveSequence() {
        return moveInfo.getSourceType();
    }

    public long getMoveFileSize() {
        return moveInfo != null ? moveInfo.getStartTimeMillis() : 0;
    }


    public String getScalarId() {
        return scalarInfo != null ? scalarInfo.uri : null;
    }

    public String getTitle() {
        return title;
    }

}
