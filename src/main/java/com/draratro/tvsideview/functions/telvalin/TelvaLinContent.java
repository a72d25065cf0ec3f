/*
 * Wraps a RecContentInfo for the transfer screens and reads its move fields through getters. The
 * constructor keeps the inherited recContent only for move-type records. Otherwise each getter
 * skips the record, calls the empty onMissingContent hook and returns a fixed fallback.
 */
package com.draratro.tvsideview.functions.telvalin;

import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import app.recording3.RecordedContentWrapper;

public class TelvaLinContent extends RecordedContentWrapper {

    public static String TAG = "f";

    public TelvaLinContent(RecContentInfo info) {
        super(info);
        // Only moved content keeps its wrapped record.
        if (info.getContentType() != RecContentInfo.ContentType.move) {
            recContent = null;
        }
        // selected and recContent are inherited fields, and every wrapper starts unselected.
        selected = false;
        if (recContent == null) {
            onMissingContent();
        }
    }

    /**
     * The body is empty, so each call on the fallback paths has no effect.
     */
    public final void onMissingContent() {
    }

    public String getTitle2() {
        if (recContent != null) {
            return recContent.getMoveUuid();
        }
        onMissingContent();
        return "";
    }

    public String getSubtitle2() {
        if (recContent != null) {
            return recContent.getMoveTitle();
        }
        onMissingContent();
        return "";
    }

    public int getSourceIndex() {
        if (recContent != null) {
            return recContent.getMoveStatus();
        }
        onMissingContent();
        // -1 never equals 0, so the write-permission check in TelvaLinFragment passes
        // straight through when no record is kept.
        return -1;
    }

    /**
     * Returns the move sequence, or -1 without a record, the same sentinel that getSourceIndex
     * uses.
     */
    public int getSize() {
        if (recContent != null) {
            return recContent.getMoveSequence();
        }
        onMissingContent();
        return -1;
    }

    /**
     * Returns the record's move file size as a long, or 0 without a record.
     */
    public long getRecordedTime() {
        if (recContent != null) {
            return recContent.getMoveFileSize();
        }
        onMissingContent();
        return 0;
    }

    /**
     * Both flags default to false when no record is kept, so a non-move record is never shown as
     * new or protected.
     */
    public boolean isNew() {
        if (recContent != null) {
            return recContent.isMoveFlagged();
        }
        onMissingContent();
        return false;
    }

    public boolean isProtected() {
        if (recContent != null) {
            return recContent.isMoveLocked();
        }
        onMissingContent();
        return false;
    }
}
