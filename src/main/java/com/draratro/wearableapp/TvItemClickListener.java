/*
 * Handles taps in the TV list on the watch. The tapped TV's uuid becomes the helper's node id and
 * a fresh list is requested. The views then return to their first child, and the page indicator is
 * reattached to the activity's pager and page listener.
 */
package com.draratro.wearableapp;

import android.support.wearable.view.WearableListView;


class TvItemClickListener implements WearableListView.ClickListener {
    final MainActivity activity;

    TvItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Assumes list positions match activity.tvsList, because showContent builds the adapter from
     * that same list.
     */
    public void onClick(WearableListView.ViewHolder viewHolder) {
        String nodeId = activity.tvsList.get(viewHolder.d()).uuid;
        activity.apiHelper.setNodeId(nodeId);
        activity.requestTvList();
        activity.tvsView.setDisplayedChild(0);
        activity.showChild(0);
        activity.pageIndicator.setPager(activity.pager);
        activity.pageIndicator.setOnPageChangeListener(activity.pageListener);
    }

    /**
     * Taps above the list are ignored.
     */
    public void onTopEmptyRegionClick() {
    }
}
