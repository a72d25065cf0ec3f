/*
 * Runs on the executor after a passing root check and resumes initialization with the saved
 * arguments, skipping the USB and root checks.
 */
package com.draratro.tvsideview.tvsplayer;

public class RootCheckRunnable implements Runnable {
    public final RootCheckCallback owner;

    public RootCheckRunnable(RootCheckCallback owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        /* root チェック成功後に初期化を続ける */
        DeweyInitializeManager.initializeWithoutRootCheck(owner.context, owner.packageName, owner.forceRenewal, owner.callback);

    }
}
