package com.draratro.csx.bda.actionlog.format;

import com.draratro.csx.bda.actionlog.format.internal.ActionLogObject;
import com.draratro.csx.bda.actionlog.format.internal.IContent;
import com.draratro.csx.bda.actionlog.format.internal.IContentInfo;

import java.util.ArrayList;

/**
 * The parts of an action log: the service info of the sending app, the action, and the
 * contents the action concerns.
 */
public final class ActionLog {

    private ActionLog() {
    }

    /**
     * The part a field belongs to, by its name in the action log.
     */
    public enum Part {
        CONTAINER("container"),
        SERVICE_INFO("serviceInfo"),
        ACTION("action"),
        CONTENT("content"),
        CONTENT_INFO("contentInfo");

        private final String mValue;

        Part(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * The facts about the sending app and device that go with every action.
     */
    public static class ServiceInfo extends ActionLogObject<ServiceInfo> {
        public ServiceInfo(final CSXActionLogField.Restriction[] restrictions) {
            super(restrictions);
        }

        @Override
        public Part getPart() {
            return Part.SERVICE_INFO;
        }
    }

    /**
     * What the user did, identified by its action type id.
     */
    public abstract static class Action<T extends Action> extends ActionLogObject<T> {
        public Action(final CSXActionLogField.Restriction[] restrictions) {
            super(restrictions);
        }

        public abstract int getActionTypeId();

        @Override
        public Part getPart() {
            return Part.ACTION;
        }
    }

    /**
     * The description of a content, identified by its content type id.
     */
    public abstract static class ContentInfo<T extends ContentInfo> extends ActionLogObject<T> implements IContentInfo {
        public ContentInfo(final CSXActionLogField.Restriction[] restrictions) {
            super(restrictions);
        }

        @Override
        public Part getPart() {
            return Part.CONTENT_INFO;
        }
    }

    /**
     * One entry of the contents: the content type id and the content info.
     */
    public static class Content extends ActionLogObject<Content> implements IContent {
        private static final String KEY_TYPE_ID = "typeId";

        private static final String KEY_CONTENT_INFO = "contentInfo";

        private static final CSXActionLogField.Restriction[] RESTRICTIONS = {
                new CSXActionLogField.RestrictionInteger(ContentKey.typeId, true, 0, Integer.MAX_VALUE) };

        private final int mTypeId;

        public Content(final ContentInfo<?> contentInfo) {
            super(RESTRICTIONS);
            mTypeId = contentInfo.getTypeId();
            setObject(KEY_TYPE_ID, mTypeId);
            // The info is stored as a copy of its values; its own errors stay with it and are
            // reported through it.
            put(KEY_CONTENT_INFO, contentInfo.getFieldValue());
            setValidateErrorInfo(contentInfo.getValidateErrorInfo());
        }

        @Override
        public int getTypeId() {
            return mTypeId;
        }

        @Override
        public Part getPart() {
            return Part.CONTENT;
        }

        private enum ContentKey implements CSXActionLogField.Key {
            typeId {
                @Override
                public String keyName() {
                    return KEY_TYPE_ID;
                }
            }
        }
    }

    /**
     * The content infos an action is sent with, in order.
     */
    public static class Contents extends ArrayList<ContentInfo<?>> {
    }
}
