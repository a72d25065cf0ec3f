/*
 * Posted by CheckConnectionTask when nodes are connected and a TV list exists; it asks the
 * activity to update its view.
 */
package com.draratro.wearableapp;

class RetryConnectionTask
        implements Runnable
{
    final CheckConnectionTask task;

    RetryConnectionTask(CheckConnectionTask outer)
    {
        this.task = outer;
    }

    @Override
    public void run() {
        this.task.activity.updateView();
    }
}
