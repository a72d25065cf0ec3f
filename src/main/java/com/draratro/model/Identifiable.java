/*
 * Anything that exposes an identifier of type T through id().
 */
package com.draratro.model;

public interface Identifiable<T> {

    T id();
}
