package com.draratro.huey.dlna;

import java.util.HashMap;

/**
 * Holds named, reference-counted lock objects.
 */
public class HueyMutexObject {

    /**
     * sLock guards every read and write of sMutex.
     */
    private static final Object sLock = new Object();
    private static HashMap<String, _MutexObject> sMutex = new HashMap<String, _MutexObject>();

    /**
     * Get the mutex object.
     * @param name Name of mutex.
     * @return Mutex object.
     */
    public static Object getMutexObject(String name) {
        synchronized (sLock) {
            // While its entry stays in the map, a name always yields the same lock object, so
            // callers that synchronize on it exclude each other.
            _MutexObject state = sMutex.get(name);

            if (state == null) {
                // A new entry starts at refCount 0, so the first holder counts as 0 and each later
                // holder adds 1.
                state = new _MutexObject();
                sMutex.put(name, state);
                return state.mutex;
            } else {
                state.refCount++;
                return state.mutex;
            }
        }
    }

    /**
     * Release mutex object specified by the name.
     * @param name Name of mutex.
     */
    public static void releaseMutexObject(String name) {
        synchronized (sLock) {
            _MutexObject state = sMutex.get(name);

            // Post-decrement: two gets leave refCount at 1. The first release takes it to 0 and
            // keeps the entry, and the second removes it.
            if (state.refCount-- == 0)
                sMutex.remove(name);
        }
    }

    public static class _MutexObject {
        public int refCount = 0;
        public final Object mutex = new Object();
    }
}
