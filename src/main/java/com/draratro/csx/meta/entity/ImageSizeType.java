/*
 * Image size categories whose text form is the constant name in lower case. parse and fromString
 * turn such text back into a constant regardless of case.
 */
package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.StringUtil;

public enum ImageSizeType {
    THUMBNAIL() {
        @Override
        public String value() {
            return StringUtil.toLowerCaseEngCheck(name());
        }
    },
    SMALL() {
        @Override
        public String value() {
            return StringUtil.toLowerCaseEngCheck(name());
        }
    },
    MEDIUM() {
        @Override
        public String value() {
            return StringUtil.toLowerCaseEngCheck(name());
        }
    },
    LARGE() {
        @Override
        public String value() {
            return StringUtil.toLowerCaseEngCheck(name());
        }
    },
    XLARGE() {
        @Override
        public String value() {
            // Example: XLARGE yields "xlarge".
            return StringUtil.toLowerCaseEngCheck(name());
        }
    },
    ;

    /**
     * Rejects null first, then replaces the error from valueOf with one that names the input.
     */
    public static ImageSizeType fromString(String param) {
        if (param == null) {
            throw new NullPointerException("size is null");
        }
        try {
            return parse(param);
        }
        catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("No such enum : " + param);
        }
    }

    /**
     * Upper-cases the input before valueOf, so "Large" and "large" both give LARGE; any other
     * string throws IllegalArgumentException.
     */
    public static ImageSizeType parse(String param) {
        return ImageSizeType.valueOf(StringUtil.toUpperCaseEngCheck(param));
    }

    public abstract String value();

    @Override
    public String toString() {
        return this.value();
    }
}
