/*
 * Shared base for parsed banners and dialogs: it holds the id, the display window and optional
 * targeting conditions. Dates and conditions come through lenient converters and deserializers
 * that produce null on bad input. isValid turns those nulls into rejection, and subclasses call it
 * last after their own checks. isValidURL is the shared URL rule used by banners, dialogs and
 * links.
 */
package com.draratro.tvsideview.common.backoffice.promotion;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.draratro.tvsideview.common.backoffice.promotion.converter.SafeDateConverter;

import java.net.URI;
import java.util.Date;

public abstract class PromotionBase {
    private static final String TAG = "jdoe " + PromotionBase.class.getSimpleName();

    public String id;

    @JsonDeserialize(converter = SafeDateConverter.class)
    public Date start;

    @JsonDeserialize(converter = SafeDateConverter.class)
    public Date end;

    @JsonDeserialize(using = Condition.Deserializer.class)
    public Condition condition;

    /**
     * Requires a non-empty scheme, host and path, so a URL that ends right at its host is
     * rejected. Syntax errors thrown by URI.create are caught and also return false.
     */
    public static boolean isValidURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            URI uri = URI.create(url);
            if (uri == null) {
                String.format("failed to create URI from \"%s\"", url);
                return false;
            }
            if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost()) || TextUtils.isEmpty(uri.getPath())) {
                String.format("invalid: invalid URI from \"%s\": scheme=%s, host=%s, path=%s",
                        url, uri.getScheme(), uri.getHost(), uri.getPath());
                return false;
            }
        } catch (Exception e) {
            String.format("failed to create URI from \"%s\": %s", url, e);
            return false;
        }
        return true;
    }

    @JsonIgnore
    public boolean isDateMatched() {
        if ((start == null) || (end == null)) {
            return false;
        }

        Date now = new Date();
        return (start.before(now) && end.after(now));
    }

    /**
     * A condition is optional; when present, its isValid flag set during deserialization must
     * still be true.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (start == null) {
            return false;
        }
        if (end == null) {
            return false;
        }
        if ((condition != null) && !condition.isValid) {
            String.format("invalid: 'condition' is \"%s\"", condition);
            return false;
        }
        return true;
    }
}
