/*
 * A Serializable holder for a season's contributor list, turned into bytes and back with
 * FastSerializer. deserialize never returns null: it substitutes an empty instance whose list is
 * null. stripped clears the list and returns the same object.
 */
package com.draratro.sel.espresso.model;

import com.draratro.csx.meta.entity.sakiroku.SeasonContributor;
import com.draratro.util.FastSerializer;

import java.io.Serializable;
import java.util.List;

public class TrendsSeasonContributors implements Serializable {

    /**
     * Kept fixed so that standard Java serialization still matches stored data after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1825457265870948009L;

    public List<SeasonContributor> trends_season_contributors;

    public static byte[] serialize(TrendsSeasonContributors object) {

        return new FastSerializer<TrendsSeasonContributors>().serialize(object);
    }

    public byte[] serialize() {

        return serialize(this);
    }

    public static TrendsSeasonContributors deserialize(byte[] data) {

        TrendsSeasonContributors object =
                new FastSerializer<TrendsSeasonContributors>().deserialize(data);

        return object == null ? new TrendsSeasonContributors() : object;
    }

    public TrendsSeasonContributors stripped() {

        trends_season_contributors = null;

        return this;
    }

}
