/*
 * For each transferred recording listed by RecordingDao, fills an empty subtitle, rating text and
 * image url from ProtectedVideoDb, keyed by the entry's priority and source type. It then hands
 * the entry to RecordingFacade.addReservation and stores a resume point parsed from the saved
 * bookmark. A lazily created singleton holds the application context, and building it gives
 * ProtectedVideoDb a context if none is set yet. refresh only runs this fill pass.
 */
package app.content2;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import app.player.PtsTable;
import app.recording.RecordingDao;
import app.recording.core.RecordingFacade;
import app.media2.ProtectedVideoDb;
import broadcast.BroadcastInfoBuilder;
import download.storage.TransferredContentDao;
import com.draratro.tvsideview.common.TvSideViewApplication;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class MetadataUpdater {
    public static final String tag = "j";

    public static MetadataUpdater instance;

    public Context appContext;

    public MetadataUpdater(Context context) {
        // Keeps the application context rather than the caller's context, because the instance
        // lives as long as the static field.
        appContext = context.getApplicationContext();
        if (!ProtectedVideoDb.isContextSet()) {
            ProtectedVideoDb.setContext(context);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Once the instance
     * exists, later calls ignore their context argument.
     */
    public static synchronized MetadataUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new MetadataUpdater(context);
        }
        return instance;
    }

    /**
     * Splits a comma list of millisecond values, converts each with PtsTable.msToTicks and joins
     * the results again with commas. For example, "1000,2000" becomes the ticks for 1000 followed
     * by a comma and the ticks for 2000. A piece that is not a plain integer, such as " 2000" with
     * a space, makes parseInt throw.
     */
    public final String mapCodes(String chapter) {
        return Observable.from(chapter.split(",")).map(new Func1<String, Integer>() {

            @Override
            public Integer call(String stringMs) {
                int ms = Integer.parseInt(stringMs);
                return PtsTable.msToTicks(ms);
            }
        })
                .reduce(null, new Func2<String, Integer, String>() {

                    @Override
                    public String call(String acc, Integer item) {
                        return acc == null ? String.valueOf(item) : acc + "," + String.valueOf(item);
                    }
                })
                .toBlocking().first();
    }

    public final void fillMissingMetadata() {
        for (BroadcastInfoBuilder elem : new RecordingDao(appContext).listTransferred()) {
            // HD entries are skipped entirely, so they are never passed to addReservation or given
            // a resume point.
            if (elem.isHd()) {
                continue;
            }
            // Only subtitle and rating text decide whether an entry is skipped, so an entry that
            // has both but lacks an image url is not processed.
            if (!TextUtils.isEmpty(elem.getSubtitle()) && !TextUtils.isEmpty(elem.getRatingText())) {
                continue;
            }

            if (TextUtils.isEmpty(elem.getSubtitle())) {
                String fileName = ProtectedVideoDb.getFilePath(elem.getPriority(), elem.getSourceType());
                File file = TextUtils.isEmpty(fileName) ? null : new File(fileName);
                // The subtitle becomes the stored file's name, but only when that path exists on
                // disk.
                if (file != null && file.exists()) {
                    elem.setSubtitle(file.getName());
                }
            }

            if (TextUtils.isEmpty(elem.getRatingText())) {
                elem.setRatingText(ProtectedVideoDb.getMimeType(elem.getPriority(), elem.getSourceType()));
            }

            if (TextUtils.isEmpty(elem.getImageUrl())) {
                String chapter = ProtectedVideoDb.getChapTime(elem.getPriority(), elem.getSourceType());
                if (!TextUtils.isEmpty(chapter)) {
                    // An exception thrown by mapCodes is not caught here, so it ends the loop for
                    // all remaining entries.
                    elem.setImageUrl(mapCodes(chapter));
                }
            }
            // The cast requires the application context to be a TvSideViewApplication. When that
            // application returns no manager, a new RecordingFacade is built for this one entry.
            RecordingFacade rsvMgr = ((TvSideViewApplication)appContext.getApplicationContext()).getFeatureManager();
            if (rsvMgr == null) {
                rsvMgr = new RecordingFacade(appContext);
            }
            rsvMgr.addReservation(elem);
            String position = ProtectedVideoDb.getBookmark(elem.getPriority(), elem.getSourceType());
            try {
                // A missing bookmark reaches parseInt as null, which also throws
                // NumberFormatException, so entries without a stored position save no resume
                // point.
                int posMs = Integer.parseInt(position);
                new TransferredContentDao(appContext).saveResumePoint(elem.getPriority(), elem.getSourceType(), posMs);
            } catch (NumberFormatException e) {
                // no valid resume point stored
            }
        }
    }

    public void refresh() {
        fillMissingMetadata();
    }
}
