/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.socdm.d.adgeneration.viewable;

public final class p_2 {
}
