package com.draratro.telepathy.android.client;

/**
 * Thrown if the remote side is unable to handle the request immediately, and provide an answer.
 * This is more specific than the super class.
 */
public class NoResponseKvcException extends TelepathyNativeException {
  private static final long serialVersionUID = 8290949348546323658L;

  /**
   * Passes the result code unchanged to the TelepathyNativeException constructor.
   */
  public NoResponseKvcException(int result) {
    super(result);
  }
}
