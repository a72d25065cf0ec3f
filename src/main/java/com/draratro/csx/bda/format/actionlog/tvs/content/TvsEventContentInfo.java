/*
 * Pairs an event ID with a message ID, both null until set. Each getter limits its value to 1 to
 * 64 characters through @Restriction, and the setters store values without checking.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * イベントメタ情報。
 */
public class TvsEventContentInfo {

    /**
     * イベントIDの最小文字列長。
     */
    public static final int EVENTID_MIN_LENGTH = 1;

    /**
     * イベントIDの最大文字列長。
     */
    public static final int EVENTID_MAX_LENGTH = 64;

    /**
     * メッセージIDの最小文字列長。
     */
    public static final int MESSAGEID_MIN_LENGTH = 1;

    /**
     * メッセージIDの最大文字列長。
     */
    public static final int MESSAGEID_MAX_LENGTH = 64;

    /**
     * イベントID。
     */
    private String eventId = null;

    /**
     * メッセージID。
     */
    private String messageId = null;

    /**
     * コンストラクタ。
     */
    public TvsEventContentInfo() {
    }

    /**
     * イベントIDを取得する。
     * @return イベントID
     */
    @Restriction(min = EVENTID_MIN_LENGTH, max = EVENTID_MAX_LENGTH)
    public String getEventId() {
        // A 65-character event ID exceeds EVENTID_MAX_LENGTH.
        return eventId;
    }

    /**
     * イベントIDを設定する。
     * @param eventId イベントID
     */
    public void setEventId(String eventId) {
        // Stored as given, including null.
        this.eventId = eventId;
    }

    /**
     * メッセージIDを取得する。
     * @return メッセージID
     */
    @Restriction(min = MESSAGEID_MIN_LENGTH, max = MESSAGEID_MAX_LENGTH)
    public String getMessageId() {
        // The message ID has its own constants with the same 1 to 64 range.
        return messageId;
    }

    /**
     * メッセージIDを設定する。
     * @param messageId メッセージID
     */
    public void setMessageId(String messageId) {
        // No check ties the message ID to the event ID.
        this.messageId = messageId;
    }

}
