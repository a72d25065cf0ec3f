/*
 * Synchronized flag that lets exactly one tryAcquire call succeed; every later call returns false.
 */
package com.draratro.mexi.orb.client;

public class OneShotFlag {

    private boolean available = true;

    synchronized public boolean tryAcquire() {
        if (available) {
            available = false;
            return true;
        }
        return false;
    }

}
