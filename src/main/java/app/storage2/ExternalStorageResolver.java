/*
 * Works out where internal shared storage, the DCIM folder and a removable SD card live, and keeps
 * them in one process-wide instance. initAsync and handleMediaEvent both create that instance on
 * demand and call refreshPaths while holding the class lock, so the two never run at the same
 * time. updateFromPath can fill in the card root later, but only while none is known, and every
 * card path is cut down by normalizeStoragePath.
 */
package app.storage2;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class ExternalStorageResolver {

    /**
     * Is "/storage" on Android; normalizeStoragePath keeps one more segment after it, so the
     * result names a whole volume.
     */
    public final String storageRoot;

    /**
     * Stays null until initAsync, handleMediaEvent or setInstance sets it; until then getInstance
     * returns null and requireInstance throws.
     */
    public static ExternalStorageResolver instance;
    public static final String logTag = "u0.b";
    /**
     * Kept in an AtomicReference because initAsync writes it on its own worker thread while other
     * threads read it.
     */
    public AtomicReference<String> sdCardDir;
    public String externalStoragePath;
    public String dcimPath;


    public ExternalStorageResolver(){
        storageRoot = File.separator + "storage";
        sdCardDir = new AtomicReference<>();
    }

    public static ExternalStorageResolver getInstance() {
        return instance;
    }


    public static ExternalStorageResolver setInstance(ExternalStorageResolver inst){
        instance = inst;
        return instance;
    }

    public static void refreshPathsFor(ExternalStorageResolver resolver, Context context, Uri mediaPathUri) {
        resolver.refreshPaths(context, mediaPathUri);
    }

    public static String getLogTag() {
        return logTag;
    }


    public static ExternalStorageResolver requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("Not initialized");
        }
        return instance;
    }

    /**
     * Runs the first refresh on a single-thread executor; calling shutdown right after execute
     * still lets the queued task run, and then the thread ends.
     */
    public static void initAsync(@NonNull final Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ExternalStorageResolver.class) {
                    if (getInstance() == null) {
                        setInstance(new ExternalStorageResolver());
                    }
                    refreshPathsFor(getInstance(), context, null);
                }
                getLogTag();
                String externalSdPath = (String) getSdCardDirRef(getInstance()).get();
            }
        });
        executor.shutdown();
    }


    /**
     * Only a media-mounted action passes its URI on as the SD card fallback; for any other action
     * the card can be found only among the removable cache dirs, so a card that is gone stops
     * being reported.
     */
    public static synchronized void handleMediaEvent(@NonNull final Context context,@Nullable Uri mediaPathUri, @Nullable final String action) {
        if (instance == null) {
            instance = new ExternalStorageResolver();
        }
        if(action != null && action.equals(android.content.Intent.ACTION_MEDIA_MOUNTED)){
            instance.refreshPaths(context,mediaPathUri);
        }else{
            instance.refreshPaths(context,null);
        }
        String sdCardPath = instance.sdCardDir.get();
    }

    @Nullable
    public String getExternalStoragePath() {
        return externalStoragePath;
    }

    @Nullable
    public String getDcimPath() {
        return dcimPath;
    }


    /**
     * Keeps the first segment, or the first two when the first is storage, and ends with a
     * separator. For example, "/storage/sd1/Android/data/app" splits into "", "storage", "sd1" and
     * so on, and becomes "/storage/sd1/", while "/mnt/media/x" becomes "/mnt/".
     */
    @Nullable
    public final String normalizeStoragePath(@Nullable String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }

        String[] split = path.split(File.separator);

        if (split.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        if (!split[0].isEmpty()) {
            sb.append(File.separator).append(split[0]);
            if (sb.toString().equals(storageRoot)) {
                sb.append(File.separator).append(split[1]);
            }
        } else if(split.length >= 1) {
            sb.append(File.separator).append(split[1]);
            //storage root check
            if (sb.toString().equals(storageRoot) && split.length > 2) {
                sb.append(File.separator).append(split[2]);
            }
        }

        return sb.append(File.separator).toString();
    }

    public static AtomicReference getSdCardDirRef(ExternalStorageResolver instance){
        return instance.sdCardDir;
    }

    @Nullable
    public String getSdCardDir() {
        return sdCardDir.get();
    }

    /**
     * Both internal paths get a trailing separator, and each one is set to null when Environment
     * returns no directory.
     */
    public final void refreshPaths(@NonNull Context context, @Nullable Uri mediaPathUri) {

        Thread.currentThread().getName();

        // internal storage path
        if (Environment.getExternalStorageDirectory() != null) {
            externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        } else {
            externalStoragePath = null;
        }
        // dcim path
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) != null) {
            dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
        } else {
            dcimPath = null;
        }


        // external storage path
        // reset, then take the first removable storage among the external cache dirs
        sdCardDir.set(null);
        File[] externalCacheDirs = context.getApplicationContext().getExternalCacheDirs();
        if(externalCacheDirs!=null) { Arrays.toString(externalCacheDirs); }
        if (externalCacheDirs != null) {
            for (File cacheDir : externalCacheDirs) {
                if (cacheDir != null) cacheDir.getAbsolutePath();
                try {
                    // Skips null entries and any dir that Environment rejects; the loop stops at
                    // the first removable match.
                    if (cacheDir != null && Environment.isExternalStorageRemovable(cacheDir)) {
                        // For example, the cache dir /storage/sd1/Android/data/app/cache has the
                        // parent /storage/sd1/Android/data/app, which normalizes to /storage/sd1/.
                        sdCardDir.set( normalizeStoragePath(cacheDir.getParent()) );
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    //IllegalArgumentException, if the path is not a valid storage device
                }
            }
        }
        // The URI fallback runs only when no removable cache dir was found; its encoded path is
        // used as it stands, so any percent escapes stay in the result.
        if(sdCardDir.get() == null && mediaPathUri!=null){
            sdCardDir.set(normalizeStoragePath(mediaPathUri.getEncodedPath()));
        }
    }


    /**
     * check path if external storage removable or not
     */
    public boolean isRemovable(@Nullable String path) {
        if (path != null) {
            try {
                return Environment.isExternalStorageRemovable(new File(path));
            } catch (IllegalArgumentException e) {
                //IllegalArgumentException, if the path is not a valid storage device
            }
        }
        return false;
    }

    /**
     * if not detected sd card yet , set sd card path from path.
     * and detected once then no execute.
     */
    public void updateFromPath(@Nullable String path) {
        // Uses the parent of the given path, so the file "/storage/sd1/DCIM/a.jpg" gives
        // "/storage/sd1/DCIM" and then the root "/storage/sd1/"; a non-removable path leaves
        // sdCardDir unchanged.
        if (sdCardDir.get() == null && path != null && isRemovable(path)) {
            File file = new File(path);
            String absolutePath = normalizeStoragePath(file.getParent());
            sdCardDir.set(absolutePath);
            String detectedPath = sdCardDir.get();
            return;
        }
        String.format("mSdCardDir: %s | path: %s ", sdCardDir.get(), path);
    }
}
