/*
 * isFirstAccess returns true on its first call only and false after that; because it is
 * synchronized, exactly one caller gets true.
 */
package com.draratro.mexi.orb.client;

class OneWaySwitch {
    private boolean mIsFirstAccess = true;

    OneWaySwitch() {
        super();
    }

    synchronized boolean isFirstAccess() {
        boolean result;
        if(this.mIsFirstAccess) {
            this.mIsFirstAccess = false;
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }
}
