/*
 * A genre with a name, icon and selection flag that also acts as a response holding a list of
 * genres; only the no-argument constructor creates the list returned by data(), and the
 * two-argument one leaves it null with the flag false.
 */
package com.draratro.sel.espresso.model;

import com.draratro.model.Response;

import java.util.ArrayList;
import java.util.List;

public class Genres implements Response<List<Genres>> {
    private boolean isSelected;
    private String name;
    private String icon;
    private List<Genres> mList;

    public Genres() {
        mList = new ArrayList<Genres>();
    }

    public Genres(String name, String icon) {
        this.name = name;
        this.icon = icon;
        this.isSelected = false;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public List<Genres> data() {
        return mList;
    }
}
