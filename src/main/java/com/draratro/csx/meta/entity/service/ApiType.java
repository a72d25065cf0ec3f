/*
 * Lists the kinds of service API. Each constant's value() passes its name through
 * StringUtil.toLowerCaseEngCheck, toString returns that value, and parse goes back the other way.
 */
package com.draratro.csx.meta.entity.service;

import com.draratro.csx.meta.StringUtil;

public enum ApiType {

    SEARCH {
        @Override
        public String value() {
            return StringUtil.toLowerCaseEngCheck(name());
        }
    }, FEED {
        @Override
        public String value() {
            return StringUtil.toLowerCaseEngCheck(name());
        }
    }, DIAL {
        @Override
        public String value() {
            return StringUtil.toLowerCaseEngCheck(name());
        }
    }, EXTERNAL_SEARCH {
        @Override
        public String value() {
            return StringUtil.toLowerCaseEngCheck(name());
        }
    };

    public abstract String value();

    /**
     * The input goes through StringUtil.toUpperCaseEngCheck before valueOf, so it must then match
     * a constant name exactly; otherwise valueOf throws IllegalArgumentException.
     */
    public static ApiType parse(String value) {
        return ApiType.valueOf(StringUtil.toUpperCaseEngCheck(value));
    }

    /**
     * String conversion gives value() rather than the constant name, so use parse, not valueOf, to
     * read it back.
     */
    @Override
    public String toString() {
        return value();
    }
}
