/*
 * Empty final class that no other class can instantiate or subclass.
 */
package com.draratro.telepathy.common.core.base;

/**
 * BaseUtils.java
 */
public final class BaseUtils {

  /**
   * Declaring this suppresses Java's implicit public constructor.
   */
  private BaseUtils() {
  }

}
