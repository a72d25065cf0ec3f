/*
 * Declares an empty final class with no fields or methods.
 */
package com.socdm.d.adgeneration;

public final class Marker {
}
