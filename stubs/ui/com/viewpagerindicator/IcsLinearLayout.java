/*
 * Stand-in for IcsLinearLayout of the ViewPagerIndicator library (com.viewpagerindicator), the row
 * that holds the tabs of TabPageIndicator (see TabPageIndicator for why the served library does not
 * fit). Only the members the app calls: a horizontal LinearLayout.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context, null, themeAttr);
    }
}
