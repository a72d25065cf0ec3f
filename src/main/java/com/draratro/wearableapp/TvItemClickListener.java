package com.draratro.wearableapp;

import android.support.wearable.view.WearableListView;

import com.draratro.common.remote.device.BraviaDevice;

class TvItemClickListener implements WearableListView.ClickListener {
    final MainActivity activity;

    TvItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Assumes list positions match activity.devices, because showContent builds the adapter from
     * that same list.
     */
    public void onClick(WearableListView.ViewHolder viewHolder) {
        String nodeId = ((BraviaDevice) activity.devices.get(viewHolder.d())).uuid;
        // The chosen uuid becomes the target of later commands, and the load then runs for it.
        activity.wearConnection.setNodeId(nodeId);
        activity.loadDevices();
        activity.tvsView.setDisplayedChild(0);
        activity.setScreen(0);
        activity.pageIndicator.setPager(activity.pager);
        activity.pageIndicator.setOnPageChangeListener(activity.indicatorListener);
    }

    public void onTopEmptyRegionClick() {
    }
}
