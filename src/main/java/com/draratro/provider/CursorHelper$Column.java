package com.draratro.provider;

import android.database.Cursor;

/**
 * Column class.
 * 
 * Reads a typed value of a cursor column by its name, falling back to a default
 * value if the column does not exist or its value is null.
 * 
 * @param <T> the value type
 */
public abstract class CursorHelper$Column<T> {

        /**
         * A null cursor is kept as is, so value() and the name-only overloads need a cursor from a
         * constructor.
         */
        private Cursor mCursor;

        private T mDefault;

        /**
         * This may be null; the one-name constructor and the no-arg constructor leave it unset.
         */
        private String mName;

        /**
         * Constructor.
         * 
         */
        public CursorHelper$Column() {
        }

        /**
         * Constructs column value class.
         * 
         * @param c the database cursor
         * @param d the default value
         */
        public CursorHelper$Column(Cursor c, T d) {
            this(c, null, d);
        }

        /**
         * Constructs column value class.
         * 
         * @param c the database cursor
         * @param n the column name
         * @param d the default value
         */
        public CursorHelper$Column(Cursor c, String n, T d) {
            mCursor = c;
            mDefault = d;
            mName = n;
        }

        /**
         * Grabs column values by instance specified name. 
         * 
         * @return the column value
         */
        public final T value() {
            // This reads the stored cursor at its current row; the cursor is neither moved nor
            // closed.
            return value(mCursor, mName, mDefault);
        }

        /**
         * Grabs column values by passed name. 
         * 
         * @param name the column name
         * @return the column value
         */
        public final T value(String name) {
            return value(mCursor, name, mDefault);
        }

        /**
         * Grabs column values by passed name. 
         * 
         * @param name the column name
         * @param defValue the default value
         * @return the column value
         */
        public final T value(String name, T defValue) {
            return value(mCursor, name, defValue);
        }

        /**
         * Grabs column values by passed name. 
         * 
         * @param name the column name
         * @param defValue the default value
         * @param c the cursor
         * @return the column value
         */
        public final T value(Cursor c, String name, T defValue) {
            // The default is returned for a missing column and for a SQL NULL cell. doValue only
            // runs for a present, non-null cell.
            T result = defValue;
            try {
                // An unknown name throws IllegalArgumentException, which is caught below.
                int index = c.getColumnIndexOrThrow(name);
                // NULL is filtered here, so subclasses never handle a null cell.
                if (!c.isNull(index)) {
                    // Any IllegalArgumentException thrown by doValue, including
                    // NumberFormatException, also ends in the default. Other exceptions propagate.
                    result = doValue(c, index, defValue);
                }
            } catch (IllegalArgumentException e) {
                // missing column: keep the default value
            }
            return result;
        }

        /**
         * Grabs the column value by column index.
         * 
         * @param c the cursor
         * @param index the columnId
         * @param defValue the default value
         * @return the column value
         */
        abstract protected T doValue(Cursor c, int index, T defValue);
    }
