package com.draratro.tvsideview.common.remoteaccess;

/**
 * Holds one pending value: a new value replaces one not yet taken. awaitValue blocks until a
 * value is there and takes it.
 */
public class LatestValueHolder<T> {
    private T value;

    public synchronized void setValue(T newValue) {
        value = newValue;
        notifyAll();
    }

    public synchronized T awaitValue() throws InterruptedException {
        while (value == null) {
            wait();
        }
        T taken = value;
        value = null;
        return taken;
    }
}
