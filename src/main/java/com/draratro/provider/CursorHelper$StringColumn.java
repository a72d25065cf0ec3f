package com.draratro.provider;

import android.database.Cursor;

/**
 * STRING {@link CursorHelper$Column} implementation.
 * 
 */
public final class CursorHelper$StringColumn extends CursorHelper$Column<String> {

        /**
         * Constructor.
         * 
         */
        public CursorHelper$StringColumn() {
            // Without a cursor, only value(Cursor, String, String) works; the other value
            // overloads read the stored cursor.
            super();
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         */
        public CursorHelper$StringColumn(Cursor c) {
            // The default is the empty string, so a missing column or SQL NULL yields "" rather
            // than null.
            this(c, null, "");
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param d the default value
         */
        public CursorHelper$StringColumn(Cursor c, String d) {
            this(c, null, d);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param n the column name
         * @param d the default value
         */
        public CursorHelper$StringColumn(Cursor c, String n, String d) {
            super(c, n, d);
        }

        @Override
        protected String doValue(Cursor c, int index, String defValue) {
            // The default is unused because NULL cells never reach doValue.
            return c.getString(index);
        }
    }
