/*
 * Launcher callback for the search function that forwards a keyword from the launch bundle to the
 * current search screen. When the current fragment is a CssSearchFragment and the bundle carries a
 * non-empty keyword, it builds a TEXT search whose text and query are both that keyword, and
 * applies it before the default handling runs. Reselecting the function reruns the search.
 */
package com.draratro.tvsideview.functions.search;

import app.css.search.CssSearchFragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.LauncherFunctionCallback;

public class SearchFunction extends LauncherFunctionCallback {

    public static final String KEYWORD_KEY = "key keyword";

    public CssSearchFragment searchFragment;

    public SearchFunction(LauncherActivity launcherActivity, FunctionFragment currentFragment, String launcherMenuTag) {
        super(launcherActivity, currentFragment, launcherMenuTag);

        // searchFragment stays null for any other fragment type. In that case onFunctionExecuted
        // only runs the default handling, and onAlreadySelected does nothing.
        if (currentFragment instanceof CssSearchFragment) {
            searchFragment = (CssSearchFragment) currentFragment;
        }
    }

    @Override
    public void onFunctionExecuted(Bundle bundle, ExecuteType executeType) {
        // Both branches call super exactly once. In the search branch, the keyword is applied
        // before super runs.
        if (searchFragment != null) {
            String keyword = extractKeyword(bundle);
            if (!TextUtils.isEmpty(keyword)) {
                ExtraSearchArguments result = new ExtraSearchArguments();
                result.setInputType(ExtraSearchArguments.InputType.TEXT);
                result.setText(keyword);
                result.setQuery(keyword);
                searchFragment.applySearchArguments(result);
            }
        } else {
            super.onFunctionExecuted(bundle, executeType);
            return;
        }

        super.onFunctionExecuted(bundle, executeType);
    }

    @Override
    public void onAlreadySelected() {
        if (searchFragment != null) {
            searchFragment.runSearch(false);
        }
    }

    public final String extractKeyword(Bundle bundle) {
        // Returns null for a null bundle, a missing key or an empty string, so callers need to
        // test only one case.
        if (bundle == null) {
            return null;
        }

        String keyword = bundle.getString(KEYWORD_KEY);

        return TextUtils.isEmpty(keyword) ? null : keyword;
    }
}
