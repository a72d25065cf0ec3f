/*
 * Country entity holding the list of its areas.
 */
package com.draratro.csx.meta.entity.tv;

import com.draratro.csx.meta.Item;

import java.util.List;

public class Country extends Item {

    private static final long serialVersionUID = -6758741647263278397L;
    public List<Area> areas;
}
