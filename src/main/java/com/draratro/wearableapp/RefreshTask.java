/*
 * Runnable that makes the DeviceCheckTask's activity show its content.
 */
package com.draratro.wearableapp;

class RefreshTask implements Runnable {
    final DeviceCheckTask task;

    RefreshTask(DeviceCheckTask task) {
        this.task = task;
    }

    public void run() {
        task.activity.showContent();
    }
}
