/*
 * Action that opens a web address; a non-empty uri is its only requirement.
 */
package com.draratro.tvsideview.common.backoffice.promotion;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ActionWeb extends Action {
    private static final String TAG = ActionWeb.class.getSimpleName();

    public String uri;

    @Override
    @JsonIgnore
    public boolean isValid() {
        if (TextUtils.isEmpty(uri)) return false;
        return true;
    }
}
