/*
 * Formats java.util.logging records as a local timestamp, a colon and the record's message, ending
 * with a newline, so each record takes one line.
 */
package com.draratro.csx.enclave.client.consolelog;

import com.draratro.csx.enclave.proguard.Keep;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

@Keep public class JavaLogFormatter extends Formatter {

  /**
   * Builds month-day hour:minute:second.millis from the current local time with zero padding; for
   * example, 3 March at 09:05:07 and 42 ms gives 03-03 09:05:07.042.
   */
  private String getTime() {
    final StringBuilder b = new StringBuilder();
    final Calendar date = Calendar.getInstance();
    final String month = String.format("%02d", date.get(Calendar.MONTH) + 1);//0スタートのため
    final String day = String.format("%02d", date.get(Calendar.DATE));
    final String hour = String.format("%02d", date.get(Calendar.HOUR_OF_DAY));
    final String minute = String.format("%02d", date.get(Calendar.MINUTE));
    final String second = String.format("%02d", date.get(Calendar.SECOND));
    final String mmsecond = String.format("%03d", date.get(Calendar.MILLISECOND));

    b.append(month);
    b.append("-");
    b.append(day);
    b.append(" ");
    b.append(hour);
    b.append(":");
    b.append(minute);
    b.append(":");
    b.append(second);
    b.append(".");
    b.append(mmsecond);
    return b.toString();
  }

  public JavaLogFormatter() {}

  @Override
  public String format(final LogRecord record) {
    final StringBuffer b = new StringBuffer();
    b.append(getTime());
    b.append(": ");
    b.append(record.getMessage());
    b.append("\n");
    return b.toString();
  }
}
