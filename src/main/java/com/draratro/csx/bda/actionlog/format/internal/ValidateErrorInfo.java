/*
 * Collects the error details for one key of an action log part: each static factory starts a list
 * with a single detail whose message is built from its arguments, and a later error for the same
 * key is appended with addDetails. withKeyPrefix copies the details with a parent path in front of
 * each key, so errors found inside a nested part can be merged into the parent under one entry.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The validation errors of one key of an action log part. Each error is a detail with the key
 * it concerns, its type and a message.
 */
public class ValidateErrorInfo {

    /**
     * Each factory below sets one constant; OTHER carries a free message.
     */
    public enum ErrorType {
        REQUIRED, NOT_DEFINED_KEY, NO_MATCH_INSTANCE_TYPE, SHORT, LONG, SMALL, LARGE, REGEX, ARRAY_SMALL, ARRAY_LARGE, OTHER
    }

    public static class ErrorDetail {
        private final String mErrorKey;
        private final ErrorType mErrorType;
        private final String mErrorMessage;

        public ErrorDetail(String errorKey, ErrorType errorType, String errorMessage) {
            mErrorKey = errorKey;
            mErrorType = errorType;
            mErrorMessage = errorMessage;
        }

        public String getErrorKey() {
            return mErrorKey;
        }

        public ErrorType getErrorType() {
            return mErrorType;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }

    /**
     * Only appended to, never removed from; getDetails gives a read-only view of it.
     */
    private final List<ErrorDetail> mDetails = new ArrayList<>();

    /**
     * Private so instances come only from the factories and withKeyPrefix.
     */
    private ValidateErrorInfo() {
    }

    private static ValidateErrorInfo create(String key, ErrorType type, String message) {
        ValidateErrorInfo info = new ValidateErrorInfo();
        info.mDetails.add(new ErrorDetail(key, type, message));
        return info;
    }

    public List<ErrorDetail> getDetails() {
        return Collections.unmodifiableList(mDetails);
    }

    public void addDetails(List<ErrorDetail> details) {
        mDetails.addAll(details);
    }

    /**
     * A copy whose error keys are prefixed, e.g. "id" under "contents[1]" becomes "contents[1].id".
     */
    public ValidateErrorInfo withKeyPrefix(String prefix) {
        ValidateErrorInfo info = new ValidateErrorInfo();
        for (ErrorDetail detail : mDetails) {
            // Type and message are copied unchanged, so the message keeps naming the unprefixed
            // key, e.g. "id is required" under the key "contents[1].id".
            info.mDetails.add(new ErrorDetail(prefix + "." + detail.getErrorKey(), detail.getErrorType(),
                    detail.getErrorMessage()));
        }
        return info;
    }

    public static ValidateErrorInfo createRequiredErrorInfo(String key) {
        return create(key, ErrorType.REQUIRED, key + " is required");
    }

    public static ValidateErrorInfo createNotDefinedKeyErrorInfo(String key) {
        return create(key, ErrorType.NOT_DEFINED_KEY, key + " is not a defined key");
    }

    public static ValidateErrorInfo createNoMatchInstanceTypeErrorInfo(String key, String instanceType, String fieldType) {
        return create(key, ErrorType.NO_MATCH_INSTANCE_TYPE, key + " is " + instanceType + ", expected " + fieldType);
    }

    public static ValidateErrorInfo createShortErrorInfo(String key, String value, int length, int minLength) {
        // For key "title", value "ab", length 2 and minLength 3 the message reads: title "ab" has
        // length 2, less than 3.
        return create(key, ErrorType.SHORT, key + " \"" + value + "\" has length " + length + ", less than " + minLength);
    }

    public static ValidateErrorInfo createLongErrorInfo(String key, String value, int length, int maxLength) {
        return create(key, ErrorType.LONG, key + " \"" + value + "\" has length " + length + ", more than " + maxLength);
    }

    /**
     * Takes the minimum before the value although the message names the value first: key "count",
     * minimum "0", value "-1" gives count -1 is less than 0.
     */
    public static ValidateErrorInfo createSmallErrorInfo(String key, String minimum, String value) {
        return create(key, ErrorType.SMALL, key + " " + value + " is less than " + minimum);
    }

    /**
     * Same argument order as the small case: maximum, then value.
     */
    public static ValidateErrorInfo createLargeErrorInfo(String key, String maximum, String value) {
        return create(key, ErrorType.LARGE, key + " " + value + " is more than " + maximum);
    }

    public static ValidateErrorInfo createRegexErrorInfo(String key, String regex, String value) {
        return create(key, ErrorType.REGEX, key + " \"" + value + "\" does not match " + regex);
    }

    /**
     * Takes the bound before the size: key "tags", bound 1, size 0 gives tags has 0 elements, less
     * than 1.
     */
    public static ValidateErrorInfo createArraySmallErrorInfo(String key, int minArraySize, int size) {
        return create(key, ErrorType.ARRAY_SMALL, key + " has " + size + " elements, less than " + minArraySize);
    }

    public static ValidateErrorInfo createArrayLargeErrorInfo(String key, int maxArraySize, int size) {
        return create(key, ErrorType.ARRAY_LARGE, key + " has " + size + " elements, more than " + maxArraySize);
    }

    public static ValidateErrorInfo createOtherErrorInfo(String key, String message) {
        return create(key, ErrorType.OTHER, key + ": " + message);
    }
}
