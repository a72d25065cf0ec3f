/*
 * Pairs a URL with a label for a dialog; it is valid only when the URL passes
 * PromotionBase.isValidURL and the label is non-empty.
 */
package com.draratro.tvsideview.common.backoffice.promotion;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class Link implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = Link.class.getSimpleName();

    public String url;
    public String label;

    @JsonIgnore
    public boolean isValid() {
        // Reuses the shared rule, so the URL needs a scheme, a host and a non-empty path.
        if (!PromotionBase.isValidURL(url)) return false;
        if (TextUtils.isEmpty(label)) return false;
        return true;
    }
}
