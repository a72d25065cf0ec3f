/*
 * Supplies a grid of one row and two columns to the activity's pager: column 0 shows the
 * activity's tvsView and any other column shows startEpgView. The activity owns these views and
 * reuses them, so instantiateItem attaches the existing view and returns it as the key.
 * destroyItem only detaches the view. isViewFromObject works because the key and the view are the
 * same object.
 */
package com.draratro.wearableapp;

import android.support.wearable.view.GridPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class MainPagerAdapter extends GridPagerAdapter {
    final MainActivity activity;

    MainPagerAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return 2;
    }

    @Override
    protected Object instantiateItem(ViewGroup container, int row, int column) {
        ViewGroup layout;

        // Any column other than 0 falls to startEpgView, so a column index of 1 or higher always
        // maps there.
        if (column == 0)
            layout = this.activity.tvsView;
        else {
            layout = this.activity.startEpgView;
        }
        container.addView(layout);
        return layout;
    }

    @Override
    protected void destroyItem(ViewGroup container, int row, int column, Object previousView) {
        container.removeView((View) previousView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
