/*
 * A favorite item with a name, icon, id and provider that also acts as a response holding a list
 * of favorites: the no-argument constructor creates the empty list returned by data(), while the
 * four-argument constructor sets the fields and leaves that list null.
 */
package com.draratro.sel.espresso.model;

import com.draratro.model.Response;

import java.util.ArrayList;
import java.util.List;

public class Favorites implements Response<List<Favorites>> {

    private String name;
    private String icon;
    private String id;
    private String provider;
    private List<Favorites> mList;

    public Favorites() {
        mList = new ArrayList<Favorites>();
    }

    public Favorites(String name, String icon, String id, String provider) {
        this.name = name;
        this.icon = icon;
        this.id = id;
        this.provider = provider;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public List<Favorites> data() {
        return mList;
    }
}
