/*
 * Holds an object weakly; reference() returns it, or null once the garbage collector has cleared
 * it.
 */
package com.draratro.util;

import java.lang.ref.WeakReference;

public class WeakWrapper<T>
{
    private WeakReference<T> mReference = new WeakReference<T>(null);

    public WeakWrapper(T t) {
        mReference = new WeakReference<T>(t);
    }

    public T reference() {
        return mReference.get();
    }
}
