/*
 * ILog implementation that Log picks when android.util.Log can be loaded. Each level method builds
 * the message text with createLogText and does nothing more with it, and the tag argument is never
 * read.
 */
package com.draratro.csx.enclave.client.consolelog;

public class AndroidLogger implements ILog {

  /**
   * Returns msg as a new string; a null msg gives the text null.
   */
  private String createLogText(final String msg) {
    final StringBuilder builder = new StringBuilder();
    builder.append(msg);
    return builder.toString();
  }

  public AndroidLogger() {}

  @Override
  public void d(final String tag, final String msg) {
    createLogText(msg);
  }

  @Override
  public void e(final String tag, final String msg) {
    createLogText(msg);
  }

  @Override
  public void i(final String tag, final String msg) {
    createLogText(msg);
  }

  @Override
  public void v(final String tag, final String msg) {
    createLogText(msg);
  }

  @Override
  public void w(final String tag, final String msg) {
    createLogText(msg);
  }
}
