/*
 * A Response wrapper around a list of Trend items; set replaces this list's contents in place with
 * another Trends' items, so the list instance that data returns stays the same.
 */
package com.draratro.sel.espresso.model;

import com.draratro.model.Response;

import java.util.ArrayList;

public class Trends implements Response<ArrayList<Trend<?>>> {

    private ArrayList<Trend<?>> mList;

    public Trends() {
        mList = new ArrayList<Trend<?>>();
    }

    public Trends(ArrayList<Trend<?>> list) {
        mList = list;
    }

    @Override
    public ArrayList<Trend<?>> data() {
        return mList;
    }

    public void set(Trends lastTrends) {
        mList.clear();
        mList.addAll(lastTrends.mList);
    }
    
}
