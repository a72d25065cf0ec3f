/*
 * Links Throw's gesture callbacks to a Tile. The tile's overlay is hidden while the drag shadow is
 * built and shown again afterwards. Horizontal grid scrolling is locked from shadow creation until
 * the throw animates out or is cancelled. Taps, double taps and throws are passed to the tile, and
 * a throw passes the tile's trend to its tuner. A finished throw, whether through onAnimateOut or
 * onPostThrow, notifies the tile's listener.
 */
package com.draratro.sel.espresso.ui;

import com.draratro.fx.Throw;
import android.view.View;

import com.draratro.fx.Throw.OnGestureListener;
import com.draratro.sel.espresso.R;

final class ThrowListener implements Throw.OnGestureListener {

  final Tile tile;

  ThrowListener(Tile tile) {
    this.tile = tile;
  }

  @Override
  public void onPreCreateShadow(View target) {
    View root = tile.findViewById(R.id.tile_overlay);
    if (root != null) {
      root.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPostCreateShadow(View target) {
    tile.findViewById(R.id.tile_overlay).setVisibility(View.VISIBLE);
  }

  @Override
  public void onCreateShadow(View target) {
    tile.getGridView().setAllowScrollX(false);
  }

  @Override
  public boolean onScroll(View target) {
    return tile.getGridView().isScrolling();
  }

  @Override
  public void onAnimateOut(View target) {
    // Horizontal scrolling is turned back on before the listener hears that the throw completed.
    onAnimateCancel(target);

    if (tile.mListener != null) {
      tile.mListener.onThrowComplete(tile);
    }
  }

  @Override
  public void onAnimateCancel(View target) {
    tile.getGridView().setAllowScrollX(true);
  }

  @Override
  public void onPostThrow(View target) {
    onAnimateOut(target);
  }

  @Override
  public void onDoubleTap(View target) {
    tile.doDoubleTap();
  }

  @Override
  public void onTap(View target) {
    tile.doTap();
  }

  @Override
  public void onThrow(View target) {
    tile.mTuner.tune(tile.trend());
  }

}
