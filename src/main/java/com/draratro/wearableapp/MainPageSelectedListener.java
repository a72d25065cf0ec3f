/*
 * Handles a tap on a row of the wearable device list. It takes the uuid of the BraviaDevice at the
 * tapped position in the activity's braviaDevices and stores it on the remote manager. It then
 * builds the pager, shows child 0 and the connect message 0, and attaches the page indicator and
 * its listener to the activity's pager.
 */
package com.draratro.wearableapp;

import android.support.wearable.view.WearableListView;

import com.draratro.remote.model.BraviaDevice;

class MainPageSelectedListener implements WearableListView.ClickListener {
    final MainActivity activity;

    MainPageSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(WearableListView.ViewHolder selectedItem) {
        int itemPos = selectedItem.d();
        String uuid = ((BraviaDevice) this.activity.braviaDevices.get(itemPos)).uuid;
        this.activity.remoteManager.setUuid(uuid);
        this.activity.initPager();
        this.activity.remoteView.setDisplayedChild(0);
        this.activity.setDisplayedConnectMessage(0);
        this.activity.pageIndicator.setPager(this.activity.pager);
        this.activity.pageIndicator.setOnPageChangeListener(this.activity.pageChangeListener);
    }

    @Override
    public void onTopEmptyRegionClick() {}
}
