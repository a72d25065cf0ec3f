/*
 * Base for converters that turn a JSONObject into a typed value, reporting bad input through the
 * nested checked JsonParseException, which needs a message and can wrap a cause.
 */
package com.draratro.csx.bda.actionlog.internal.util;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public abstract class JsonParser<T> {

    public abstract T parse(JSONObject jsonObject) throws JsonParseException;

    public static class JsonParseException extends Exception {

        public JsonParseException(@NonNull String detailMessage) {
            super(detailMessage);
        }

        public JsonParseException(@NonNull String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
