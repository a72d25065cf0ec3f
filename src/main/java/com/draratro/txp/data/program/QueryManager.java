/*
 * Holds the set of request keys whose programs have been stored, loading it from a private app
 * file on construction and writing it back only when save is called. Every method is synchronized
 * on the instance, so the pool's worker threads and the caller share one set.
 */
package com.draratro.txp.data.program;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the keys of cached queries, persisted to a private file.
 */
class QueryManager {
    private static final String SAVE_FILE = "QueryManager_SaveData.dat";
    private static final String TAG = "QueryManager";
    private final Context mContext;
    private Set<String> cachedQueries = new HashSet<>();

    public QueryManager(Context context) {
        mContext = context;

        load();
    }


    @SuppressWarnings({"resource", "unchecked"})
    public synchronized void load() {
        ObjectInputStream in = null;
        FileInputStream input = null;
        try {
            // A missing or unreadable file ends in the ignored catch, leaving the set as it was,
            // empty when first constructed.
            input = mContext.openFileInput(SAVE_FILE);
            in = new ObjectInputStream(input);
            Object object = in.readObject();
            // Any object other than a HashSet in the file is replaced by an empty set.
            if (object instanceof HashSet) {
                cachedQueries = (HashSet<String>) object;
            } else {
                cachedQueries = new HashSet<>();
            }
        } catch (IOException | ClassNotFoundException ignored) {
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public synchronized void save() {
        cachedQueries.size();
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE overwrites the file, so each save replaces the stored keys with the
            // whole current set.
            fileOutputStream = mContext.openFileOutput(SAVE_FILE, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(cachedQueries);
            objectOutputStream.close();
        } catch (IOException ignored) {

        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }


    public synchronized boolean isCached(String uniqueKey) {
        // A key counts as cached only if put added it or the file held it, and clear has not run
        // since.
        return cachedQueries.contains(uniqueKey);
    }

    public synchronized void put(String uniqueKey) {
        cachedQueries.add(uniqueKey);
    }

    public synchronized void clear() {
        cachedQueries.clear();
    }
}
