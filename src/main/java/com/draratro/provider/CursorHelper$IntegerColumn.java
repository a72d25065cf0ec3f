package com.draratro.provider;

import android.database.Cursor;

/**
 * INTEGER {@link CursorHelper$Column} implementation.
 * 
 */
public final class CursorHelper$IntegerColumn extends CursorHelper$Column<Integer> {

        /**
         * Constructor.
         * 
         */
        public CursorHelper$IntegerColumn() {
            // Without a cursor, only value(Cursor, String, Integer) works; the other value
            // overloads read the stored cursor.
            super();
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         */
        public CursorHelper$IntegerColumn(Cursor c) {
            // The default is 0, so a missing column or SQL NULL reads as 0.
            this(c, null, 0);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param d the default value
         */
        public CursorHelper$IntegerColumn(Cursor c, Integer d) {
            this(c, null, d);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param n the column name
         * @param d the default value
         */
        public CursorHelper$IntegerColumn(Cursor c, String n, Integer d) {
            super(c, n, d);
        }

        @Override
        protected Integer doValue(Cursor c, int index, Integer defValue) {
            // The default is unused because NULL cells never reach doValue.
            return c.getInt(index);
        }
    }
