/*
 * Supplies one shared ProgramCsxDao, built lazily on the first request. The boolean given to its
 * constructor depends on which getter creates it, and after that both getters return the same
 * instance whatever was asked.
 */
package app.support;

import android.content.Context;

import com.draratro.txp.data.program.IProgramDao;
import com.draratro.txp.data.program.IProgramDaoFactory;
import com.draratro.txp.data.program.ProgramCsxDao;

public class ProgramDaoProvider implements IProgramDaoFactory {

    public final Context applicationContext;
    public IProgramDao cachedDao;

    public ProgramDaoProvider(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public synchronized IProgramDao getDefaultDao() {
        if (cachedDao == null) {
            cachedDao = new ProgramCsxDao(applicationContext, true);
        }
        return cachedDao;
    }

    @Override
    public IProgramDao getDefaultDaoDontClearCache() {
        if (cachedDao == null) {
            cachedDao = new ProgramCsxDao(applicationContext, false);
        }
        return cachedDao;
    }
}
