/*
 * Empty final class that no other class can instantiate or subclass.
 */
package com.draratro.telepathy.common.core.def;

/**
 * DefUtils.java
 */
public final class DefUtils {

  /**
   * Declaring this suppresses Java's implicit public constructor.
   */
  private DefUtils() {
  }

}
