/*
 * Contract for a single card: text fitted to a given width, its own view, drawable sources for
 * image and decoration, indicator resources, a Trend, an isMore flag, and hooks that handle an
 * action id and fill a CardItemView.ActionMenu.
 */
package com.velnenor.cardview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.draratro.sel.espresso.model.Trend;

public interface CardItem {

    public String getText1(int width);

    public String getText2(int width);

    public String getText3(int width);

    public View getView(Context innerContext);

    public DrawableSource getDrawableSource();

    public Trend<?> getTrend();

    public DrawableSource getDecoration();

    public void onAction(int itemAction);

    public int getPlayIndicatorResource();

    public boolean isMore();

    public void populateActions(CardItemView.ActionMenu menu);

    public Drawable getPluginIndicatorDrawable(Context context);

}
