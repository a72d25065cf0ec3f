package com.draratro.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.util.Databases;
import com.draratro.util.Databases;

/**
 * An extension of {@link android.database.sqlite.SQLiteOpenHelper SQLiteOpenHelper} with exporting support.
 */
public abstract class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

    /**
     * Kept so that export can reach the package name of this context.
     */
    private final Context mContext;
    
    /**
     * The database file name as given. It is null for an in-memory database, and in that case
     * export receives null as the name.
     */
    private final String mName;

    /**
     * Constructor which invokes the constructor of the parent class with the
     * same parameters.
     * 
     * @param context to use to open or create the database
     * @param name of the database file
     * @param factory to use for creating cursor objects, or null for the default
     * @param version number of the database (starting at 1)
     */
    public SQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
        mName = name;
    }

    /**
     * Get the context passed in the constructor. 
     * 
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Get the name passed in the constructor. 
     * 
     * @return String
     */
    public String getName() {
        return mName;
    }

    /**
     * Export this database which was opened or created by this open helper.
     * This is a convenience method of {@link Databases#export}.
     * 
     * @return true if export was successful
     */
    public boolean export() {
        // Pairs the database file name with this app's package name. The result is returned
        // directly from Databases.export.
        return Databases.export(new Databases.Export.Info(mName, mContext.getPackageName()));
    }
}
