/*
 * Callback receiving a multi-handler load's loader ID, trends and the search keys queried.
 */
package com.draratro.sel.espresso.ui.data;

import androidx.annotation.NonNull;

import com.draratro.sel.espresso.model.Trends;

import java.util.List;

public interface IMultiLoaderListener {
    void onLoadFinished(int id, Trends data, @NonNull List<String> mOrSearchKeyList);
}
