package com.draratro.wearableapp;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row with two columns: remoteView at column 0, epgView at the other. The same view instances
 * are reused, so each must be removed before it is added again, or addView throws.
 */
class MainPagerAdapter extends android.support.wearable.view.l {
    final MainActivity activity;

    MainPagerAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int a() {
        return 1;
    }

    @Override
    public int a(int row) {
        return 2;
    }

    @Override
    protected Object a(ViewGroup container, int row, int column) {
        ViewGroup layout;

        if (column == 0)
            layout = this.activity.remoteView;
        else {
            layout = this.activity.epgView;
        }
        container.addView(layout);
        return layout;
    }

    @Override
    protected void a(ViewGroup container, int row, int column, Object previousView) {
        container.removeView((View) previousView);
    }

    @Override
    public boolean a(View view, Object object) {
        return view.equals(object);
    }
}
