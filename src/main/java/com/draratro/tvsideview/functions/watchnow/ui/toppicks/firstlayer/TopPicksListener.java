/*
 * A callback that receives a load count and the recorded title items that were loaded.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import java.util.ArrayList;

public interface TopPicksListener {
    void onItemsLoaded(int loadCount, ArrayList<RecordedTitleItem> items);
}
