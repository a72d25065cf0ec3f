package com.draratro.telepathy.anytime.service;

/**
 * A class with no members that cannot be instantiated, because its only constructor is private.
 */
public final class AnyTimeResources {
    private AnyTimeResources() {
    }
}
