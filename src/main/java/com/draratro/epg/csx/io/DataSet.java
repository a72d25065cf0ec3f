package com.draratro.epg.csx.io;

import com.draratro.epg.csx.Csx;

/**
 * Base class for classes of downloading.
 */
public class DataSet {

    /**
     * The shared client that every subclass request uses for its URI, key and settings.
     */
    private final Csx mCsx;

    /**
     * @param csx 
     *            See {@link Csx}
     */
    public DataSet(Csx csx) {
        mCsx = csx;
    }

    /**
     * @return the CSX client
     */
    public Csx csx() {
        return mCsx;
    }
}
