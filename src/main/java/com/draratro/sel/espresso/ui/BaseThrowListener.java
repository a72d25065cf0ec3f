/*
 * Gesture callback used while a tile's details view is up: a single tap goes to the tile's tap
 * handling, and the default result is returned.
 */
package com.draratro.sel.espresso.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class BaseThrowListener extends GestureDetector.SimpleOnGestureListener {

  final Tile tile;

  BaseThrowListener(Tile tile) {
    this.tile = tile;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent ev) {
    tile.doTap();
    return super.onSingleTapUp(ev);
  }

}
