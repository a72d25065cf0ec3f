/*
 * Gives a thin wrapper over EpgRegionDao. Each call builds a new DAO on the stored context, either
 * to clear stored regions or to ask whether any exist.
 */
package app.epg;

import android.content.Context;

import com.draratro.txp.data.epg.db.EpgRegionDao;

public class EpgRegionManager {
    public final Context context;

    public EpgRegionManager(Context context) {
        this.context = context;
    }


    public void clearRegion() {
        new EpgRegionDao(context).clear();
    }

    public boolean hasRegion() {
        return new EpgRegionDao(context).hasRegion();
    }
}
