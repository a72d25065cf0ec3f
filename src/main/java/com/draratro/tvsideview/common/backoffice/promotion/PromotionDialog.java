/*
 * Describes a promotional dialog with a title, a content URL, display limits (max and duration),
 * an optional checkbox label and an optional link. isValid checks these fields and then delegates
 * to PromotionBase.isValid for the id, dates and condition. dump only formats the field values.
 */
package com.draratro.tvsideview.common.backoffice.promotion;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PromotionDialog extends PromotionBase implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = PromotionDialog.class.getSimpleName();

    public String title;
    public String content;
    /**
     * Defaults of -1 mark the values as absent; isValid rejects a max below 0, so max must be
     * given explicitly.
     */
    public int max = -1;
    public int duration = -1;
    public String checkBoxLabel;
    public Link link;

    public void dump() {
        String.format("id=%s", id);
        String.format("title=%s", title);
        String.format("content=%s", content);
        String.format("start=%s", start);
        String.format("end=%s", end);
        String.format("max=%s", max);
        String.format("duration=%s", duration);
        String.format("checkBoxLabel=%s", checkBoxLabel);
        if (link != null) {
            String.format("link.url=%s", link.url);
            String.format("link.label=%s", link.label);
        }
        if (condition != null) {
            String.format("condition.installDate=%s", condition.installDate);
            String.format("condition.device=%s", (condition.device == null) ? "null" : condition.device.length);
            if (condition.device != null) {
                for (int i = 0; i < condition.device.length; i++) {
                    String.format("condition.device[%s]=%s", i, condition.device[i]);
                }
            }
            String.format("condition.transferred=%s", condition.transferred);
        }
    }

    @JsonIgnore
    @Override
    public boolean isValid() {
        // title is optional, but if present it must not be empty; checkBoxLabel follows the same
        // rule below.
        if ((title != null) && TextUtils.isEmpty(title)) {
            return false;
        }
        // content must itself be a full URL with a scheme, a host and a path.
        if (!isValidURL(content)) {
            return false;
        }
        if (max < 0) {
            String.format("invalid: 'max' is %s", max);
            return false;
        }
        // duration is required (at least 1) unless max is exactly 1. For example, max 1 with no
        // duration is valid, while max 0 with duration -1 is invalid.
        if ((max != 1) && (duration < 1)) {
            String.format("invalid: 'duration' is %s", max);
            return false;
        }
        if ((checkBoxLabel != null) && TextUtils.isEmpty(checkBoxLabel)) {
            return false;
        }
        // link is optional; when present, it must carry a valid URL and a non-empty label.
        if ((link != null) && !link.isValid()) {
            String.format("invalid: 'link' is \"%s\"", link);
            return false;
        }

        return super.isValid();
    }
}
