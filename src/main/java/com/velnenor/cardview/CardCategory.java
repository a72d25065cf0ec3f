/*
 * Contract a card list uses to read a category: its items by count and index, its two names, and
 * the title, header, banner and error views it builds for a Context.
 */
package com.velnenor.cardview;

import android.content.Context;
import android.view.View;

public interface CardCategory {

    public View getTitleView(Context innerContext);

    public int getItemCount();

    public CardItem getItem(int i);

    public String getName();

    public String getCategoryName();

    public View getHeaderView(Context context, boolean isCardsFolded);

    public View getBannerView(Context getContext);

    public View getErrorView(Context c);

}
