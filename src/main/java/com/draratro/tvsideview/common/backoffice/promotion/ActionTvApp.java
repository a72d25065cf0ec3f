/*
 * Action that opens a TV app; it is valid only when name and uri are non-empty and data is either
 * absent or non-empty.
 */
package com.draratro.tvsideview.common.backoffice.promotion;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ActionTvApp extends Action {
    private static final String TAG = ActionTvApp.class.getSimpleName();

    public String name;

    public String uri;

    public String data;

    @Override
    @JsonIgnore
    public boolean isValid() {
        if (TextUtils.isEmpty(name)) return false;
        if (TextUtils.isEmpty(uri)) return false;
        // data is optional: null passes, but a present empty string is rejected.
        if (data != null && data.isEmpty()) return false;
        return true;
    }
}
