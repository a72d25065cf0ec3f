/*
 * Creates a new Genres$List per list() call on this DataSet's Csx client; TAG is their log tag.
 */
package com.draratro.epg.csx.io;

import com.draratro.epg.Epg$Genres;
import com.draratro.epg.csx.Csx;

public class Genres extends DataSet implements Epg$Genres {

    static final String TAG = Genres.class.getSimpleName();

    public Genres(Csx csx) {
        super(csx);
    }

    @Override
    public Genres$List list() {
        return new Genres$List(csx());
    }

}
