package com.draratro.tvsideview;

/**
 * Base of the app's screens that set up their action bar with setupToolbar().
 */
public class TvSideViewActivity extends ToolbarActivity {

    /**
     * Call after setContentView. A layout with its own toolbar (tool_bar) gets it as the action
     * bar; otherwise the theme's action bar stays.
     */
    public void setupToolbar() {
        if (findViewById(R.id.tool_bar) != null) {
            initToolbarAndTabs();
        }
    }
}
