package com.draratro.telepathy.android.client;

/**
 * Thrown if Network state prevents the given operation from occurring.
 */
public class NetworkInvalidStateException extends Exception {
  /**
   * A fixed value keeps the serialized form stable across builds.
   */
  private static final long serialVersionUID = 2166454770480460698L;

  public NetworkInvalidStateException() {
    super();
  }
}
