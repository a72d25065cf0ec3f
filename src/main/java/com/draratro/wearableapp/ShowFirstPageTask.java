/*
 * Posted by CheckConnectionTask when no node is connected; it switches the activity to child 1.
 */
package com.draratro.wearableapp;

class ShowFirstPageTask implements Runnable {
    final CheckConnectionTask task;

    ShowFirstPageTask(CheckConnectionTask owner) {
        this.task = owner;
    }

    @Override
    public void run() {
        this.task.activity.showChild(1);
    }
}
