/*
 * Holds ContentValues and database-export helpers. An export copies an app's database file from
 * the data directory to a folder under Android/data on external storage, either on the calling
 * thread or as an AsyncTask. Export.Info names the database and package, and by default uses the
 * database name as the file name and the package as the folder. The listener hears the result
 * once: from executeImmediately() in synchronous use, or from onPostExecute() when run as a task,
 * with mAsync keeping the two apart.
 */
package com.draratro.util;

import android.content.ContentValues;
import android.os.Environment;

import com.draratro.log.SLog;

import java.io.File;
import java.io.IOException;

public class Databases {
    /**
     * Stores an explicit null for the key instead of calling put with null, and returns the same
     * object for chaining.
     */
    public static ContentValues putValueOrNull(ContentValues values, String key, String value) {
        if (value == null)
            values.putNull(key);
        else
            values.put(key, value);

        return values;
    }

    //
    // DATABASE EXPORTER
    //

    public static boolean export(Export.Info exportInfo) {
        // Runs on the calling thread with no listener, so only the returned value reports the
        // result.
        return new Export(exportInfo).executeImmediately();
    }

    public static void exportAsync(Export.Info exportInfo) {
        exportAsync(exportInfo, null);
    }

    public static void exportAsync(Export.Info exportInfo, Export.Listener listener) {
        new Export(exportInfo)
                .listener(listener)
                .execute();
    }

    public static final class Export extends android.os.AsyncTask<Void, Void, Boolean> {
        private Info mInfo;
        /**
         * Set in doInBackground() so executeImmediately() does not notify from the worker thread;
         * onPostExecute() notifies on the main thread instead.
         */
        private boolean mAsync;
        private Listener mListener;

        private String mDestination;
        private String mSource;

        public Export(Info info) {
            mInfo = info;
        }

        public Info info() {
            return mInfo;
        }

        public Export listener(Listener listener) {
            mListener = listener;
            return this;
        }

        public String destination() {
            return mDestination;
        }

        public String source() {
            return mSource;
        }

        public Boolean executeImmediately() {
            // For example, pkg p and dbName d.db give <data dir>/data/p/databases/d.db; when that
            // file is missing, the method returns false and mDestination stays unset.
            mSource = Environment.getDataDirectory() + "/data/" + mInfo.pkg + "/databases/" + mInfo.dbName;
            File file = new File(mSource);
            if (file.exists()) {
                File file2 = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "Android" + File.separator + "data" + File.separator + mInfo.path);
                // A folder that cannot be made surfaces as an IOException below, which gives a
                // false result.
                if (!file2.exists())
                    file2.mkdirs();
                File copiedFile = new File(file2, mInfo.filename);
                try {
                    mDestination = copiedFile.getAbsolutePath();
                    // An existing file is left in place here, and the copy then replaces its
                    // contents.
                    copiedFile.createNewFile();
                    Files.copy(file, copiedFile);
                    if (!mAsync)
                        notifyListener(true);
                    return true;
                }
                catch (IOException ioe) {
                    // The stack trace is printed only in debug builds; either way the method falls
                    // through to the false result.
                    if (SLog.DEBUG)
                        ioe.printStackTrace();
                }
            }

            if (!mAsync)
                notifyListener(false);
            return false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mAsync = true;
            return executeImmediately();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyListener(result);
            // Reset after notifying, so the same object behaves as synchronous again if
            // executeImmediately() is called later.
            mAsync = false;
        }

        private void notifyListener(boolean result) {
            if (mListener != null)
                mListener.onExport(this, result);
        }

        /**
         * dbName and pkg are fixed; filename and path start as copies of them and can be changed
         * with the chained setters.
         */
        public static class Info {
            public final String dbName;
            public final String pkg;
            public String path;
            public String filename;

            public Info(String name, String pkg) {
                this.dbName = name;
                this.pkg = pkg;

                this.filename = name;
                this.path = pkg;
            }

            public Info filename(String filename) {
                this.filename = filename;
                return this;
            }

            public Info path(String path) {
                this.path = path;
                return this;
            }
        }

        public interface Listener {
            public void onExport(Export task, boolean result);
        }
    }
}
