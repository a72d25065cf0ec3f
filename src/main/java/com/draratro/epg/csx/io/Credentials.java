/*
 * Creates Credentials$Get requests on this DataSet's Csx client; TAG is their log tag.
 */
package com.draratro.epg.csx.io;

import com.draratro.epg.Epg$Credentials;
import com.draratro.epg.csx.Csx;

public class Credentials extends DataSet implements Epg$Credentials {

    static final String TAG = Credentials.class.getSimpleName();

    public Credentials(Csx csx) {
        super(csx);
    }

    @Override
    public Credentials$Get get() {
        return new Credentials$Get(csx());
    }

}
