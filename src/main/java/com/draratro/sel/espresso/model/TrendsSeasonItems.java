/*
 * A Serializable holder for a season's program list, with the same FastSerializer round trip as
 * the other trend detail holders. deserialize returns an empty instance instead of null, and
 * stripped nulls the list and returns this for chaining.
 */
package com.draratro.sel.espresso.model;

import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.util.FastSerializer;

import java.io.Serializable;
import java.util.List;

public class TrendsSeasonItems implements Serializable {

    private static final long serialVersionUID = 842087263872908109L;

    public List<Program> trends_season_items;

    public static byte[] serialize(TrendsSeasonItems object) {

        return new FastSerializer<TrendsSeasonItems>().serialize(object);
    }

    public byte[] serialize() {

        return serialize(this);
    }

    public static TrendsSeasonItems deserialize(byte[] data) {

        TrendsSeasonItems object =
                new FastSerializer<TrendsSeasonItems>().deserialize(data);

        return object == null ? new TrendsSeasonItems() : object;
    }

    public TrendsSeasonItems stripped() {

        trends_season_items = null;

        return this;
    }

}
