/*
 * ILog implementation over java.util.logging, used by Log when the Android log class is absent.
 * Each method prefixes the message with a level letter and the tag, then hands it to one shared
 * logger at the matching java.util.logging level.
 */
package com.draratro.csx.enclave.client.consolelog;

import java.util.logging.Logger;

public class JavaLogger implements ILog {

  private static final String TAG = "com.draratro.csx.enclave.client.consolelog.JavaLogger";
  private static final Logger logger = Logger.getLogger(JavaLogger.class.getName());

  /**
   * Gives text such as E/Net: timeout for level E, tag Net and message timeout.
   */
  private String createLogText(final String level, final String tag, final String msg) {
    final StringBuilder b = new StringBuilder();
    b.append(level);
    b.append("/");
    b.append(tag);
    b.append(": ");
    b.append(msg);
    final String text = b.toString();

    return text;
  }

  public JavaLogger() {}

  @Override
  public void d(final String tag, final String msg) {
    final String text = this.createLogText("D", tag, msg);
    // fine and finer rank below the java.util.logging default of INFO, so debug and verbose lines
    // are dropped unless the logger level and handler levels are lowered.
    logger.fine(text);
  }

  @Override
  public void e(final String tag, final String msg) {
    final String text = this.createLogText("E", tag, msg);
    logger.severe(text);
  }

  @Override
  public void i(final String tag, final String msg) {
    final String text = this.createLogText("I", tag, msg);
    logger.info(text);
  }

  @Override
  public void v(final String tag, final String msg) {

    final String text = this.createLogText("V", tag, msg);
    logger.finer(text);
  }

  @Override
  public void w(final String tag, final String msg) {
    final String text = this.createLogText("W", tag, msg);
    logger.warning(text);
  }
}
