/*
 * Builds the event content record of an action log, which reports type id 1009 and holds an
 * eventId and a messageId. The constructor passes the static restriction array to the superclass.
 * The two setters store their value by key name through setObject and return this.
 */
package com.draratro.csx.bda.actionlog.format.tvs.content;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

public class TVSEventContentInfo extends ActionLog.ContentInfo<TVSEventContentInfo> {

    public enum TVSEventContentInfoKey implements CSXActionLogField.Key {
        eventId{public String keyName(){ return "eventId"; }},
        messageId{public String keyName(){ return "messageId"; }};
    }

    private final static int CONTENT_TYPE_ID = 1009;

    /**
     * Both keys share identical restrictions: flag false, no pattern, and bounds 1 and 64.
     */
    private final static CSXActionLogField.Restriction[] RESTRICTIONS = new CSXActionLogField.Restriction[] {
            new CSXActionLogField.RestrictionString(TVSEventContentInfoKey.eventId, false, null, 1, 64),
            new CSXActionLogField.RestrictionString(TVSEventContentInfoKey.messageId, false, null, 1, 64)
    };

    public TVSEventContentInfo(){
        super(RESTRICTIONS);
    }

    @Override
    public int getTypeId() {
        return CONTENT_TYPE_ID;
    }

    public TVSEventContentInfo setEventId(String value) {
        setObject(TVSEventContentInfoKey.eventId.keyName(), value);
        return this;
    }

    public TVSEventContentInfo setMessageId(String value) {
        setObject(TVSEventContentInfoKey.messageId.keyName(), value);
        return this;
    }
}
