/*
 * Callback receiving a single-handler load's ID, trends, key and value.
 */
package com.draratro.sel.espresso.ui.data;

import com.draratro.sel.espresso.model.Trends;

public interface LoaderListener {
    void onLoadFinished(int id, Trends data, String key, String value);
}
