/*
 * Runs one-time startup work through a lazily created shared instance. start marks any active
 * download tasks as failed, then passes the context to ProtectedVideoDb only if it has none yet.
 */
package app.player;

import android.content.Context;

import app.media2.ProtectedVideoDb;
import download.storage.DownloadTaskDao;

public class AppStartup {
    public static AppStartup instance;

    public synchronized static AppStartup getInstance() {
        if (instance == null) {
            instance = new AppStartup();
        }
        return instance;
    }

    public void start(Context context) {
        DownloadTaskDao dao = new DownloadTaskDao(context);
        dao.markActiveAsFailed();

        if (!ProtectedVideoDb.isContextSet()) {
            ProtectedVideoDb.setContext(context);
        }
    }
}
