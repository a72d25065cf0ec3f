/*
 * Process-wide registry of throws in progress, locked on the map itself. A tile checks isActive()
 * on touch down to defer to a throw already underway. clear() ends each registered throw with
 * onTouchUp(null) before emptying the map.
 */
package com.draratro.sel.espresso.ui;

import com.draratro.fx.Throw;

import java.util.HashMap;
import java.util.Map;

public class ThrowManager {

  private static final Map<Throw, Throw> THROWS = new HashMap<Throw, Throw>();

  public static void clear() {
    synchronized (THROWS) {
      for (Map.Entry<Throw, Throw> entry : THROWS.entrySet()) {
        entry.getValue().onTouchUp(null);
      }
      THROWS.clear();
    }
  }

  public static boolean isActive() {
    synchronized (THROWS) {
      return THROWS.size() > 0;
    }
  }

  public static void add(Throw t) {
    if (t != null) {
      remove(t);
      synchronized (THROWS) {
        THROWS.put(t, t);
      }
    }
  }

  public static void remove(Throw t) {
    synchronized (THROWS) {
      THROWS.remove(t);
    }
  }

}
