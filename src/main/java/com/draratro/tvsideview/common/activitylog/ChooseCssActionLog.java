/*
 * Sends a choose-from-search action carrying a keyword, a search service and an item id. The
 * values are checked by shouldLog, stored by log and sent by initialize.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSChooseFromCSSAction;
import com.draratro.tvsideview.common.search.CssServiceType;

public class ChooseCssActionLog implements ActionLogSink {
    /**
     * A value is shortened only when it exceeds both limits: more than 120 bytes and more than 40
     * characters.
     */
    public static final int MAX_KEYWORD_LENGTH = 40;
    public static final int MAX_KEYWORD_BYTES = 120;

    public String keyword = null;
    public CssServiceType service = null;
    public String id = null;

    public ChooseCssActionLog() {
    }

    @Override
    public boolean shouldLog(final Object... args) {

        return args.length == 3
                && args[0] instanceof String
                && args[1] instanceof CssServiceType
                && args[2] instanceof String;
    }

    @Override
    public void log(final Object... args) {
        keyword = (String) args[0];
        service = (CssServiceType) args[1];
        id = (String) args[2];
    }


    @Override
    public void initialize(final CSXActionLogger actionLogger) {

        // Bytes are counted in the default charset. Example: a 50-character keyword of 3-byte
        // characters is 150 bytes, so it becomes its first 40 characters plus "..."; a
        // 100-character ASCII keyword is only 100 bytes and is kept whole.
        if (keyword.getBytes().length > MAX_KEYWORD_BYTES && keyword.length() > MAX_KEYWORD_LENGTH) {
            keyword = keyword.substring(0, MAX_KEYWORD_LENGTH) + "...";
        }
        if (id.getBytes().length > MAX_KEYWORD_BYTES && id.length() > MAX_KEYWORD_LENGTH) {
            id = id.substring(0, MAX_KEYWORD_LENGTH) + "...";
        }

        final TVSChooseFromCSSAction action = new TVSChooseFromCSSAction();
        // Throws IllegalArgumentException when service has no matching ServiceType entry.
        action.setService(ServiceType.getCssServiceType(service).mId);
        // An empty id is sent as null.
        action.setId(ActionLogUtil.emptyToNull(id));
        action.setKeyword(keyword);

        actionLogger.send(action);
    }
}
