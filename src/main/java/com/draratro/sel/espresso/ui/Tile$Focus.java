/*
 * Draws the grid's focus highlight inside a cell. A single box is reused for every cell: it is
 * resized to the focused cell less 8 px and placed from an 8 px offset on focus begin, then faded
 * back out on focus end.
 */
package com.draratro.sel.espresso.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.draratro.ui.BoxView;
import com.draratro.ui.GridView$Cell;
import com.draratro.ui.GridView$Focus;

/**
 * GridView$Focus highlight: a light filled box fades to 25% alpha over the focused cell and fades back to 0
 * when focus ends.
 */
public final class Tile$Focus extends GridView$Focus {

  private final BoxView mBox;

  public Tile$Focus(Context context) {
    super(context);
    mBox = new BoxView(context);
    mBox.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    mBox.setStrokeWidth(0);
    mBox.setFillColor(0xfff3f3f3);
    // The box starts invisible, so nothing shows until a focus begins.
    ViewHelper.setAlpha(mBox, 0f);
    addView(mBox);
  }

  @Override
  public void onFocusBegin(GridView$Cell cell) {
    mBox.setLayoutParams(new FrameLayout.LayoutParams(
        cell.getWidth() - 8,
        cell.getHeight() - 8));

    // Each measure spec is the size OR-ed with EXACTLY; a 200 x 120 cell gives exact specs of 192
    // x 112.
    mBox.measure(
        (cell.getWidth() - 8) | View.MeasureSpec.EXACTLY,
        (cell.getHeight() - 8) | View.MeasureSpec.EXACTLY);
    // layout() takes right and bottom edges, not sizes, so for a 200 x 120 cell the box spans 8 to
    // 192 across and 8 to 112 down, which is 184 x 104.
    mBox.layout(8, 8, mBox.getMeasuredWidth(), mBox.getMeasuredHeight());
    mBox.invalidate();

    AnimatorSet p = new AnimatorSet();
    // A one-value alpha animator starts from the current alpha, so a focus that begins mid-fade
    // continues from where the fade is.
    p.play(ObjectAnimator.ofFloat(mBox, "alpha", 0.25f));
    p.setDuration(300);
    p.start();
  }

  @Override
  public void onFocusEnd(GridView$Cell cell) {
    AnimatorSet p = new AnimatorSet();
    // Fading to 0 hides the box without removing it, so the next focus can reuse it.
    p.play(ObjectAnimator.ofFloat(mBox, "alpha", 0f));
    p.setDuration(300);
    p.start();
  }

}
