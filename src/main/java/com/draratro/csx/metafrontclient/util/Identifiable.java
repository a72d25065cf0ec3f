/*
 * Gives a type one accessor for its identifier of type T.
 */
package com.draratro.csx.metafrontclient.util;

public interface Identifiable<T> {
    public T id();
}
