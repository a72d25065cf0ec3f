/*
 * Logging contract with one method per level, from verbose to error, each taking a tag and a
 * message.
 */
package com.draratro.csx.enclave.client.consolelog;

public interface ILog {
  void d(final String tag, final String msg);

  void e(final String tag, final String msg);

  void i(final String tag, final String msg);

  void v(final String tag, final String msg);

  void w(final String tag, final String msg);
}
