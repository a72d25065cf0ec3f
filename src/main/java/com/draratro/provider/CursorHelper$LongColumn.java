package com.draratro.provider;

import android.database.Cursor;

/**
 * LONG {@link CursorHelper$Column} implementation.
 * 
 */
public final class CursorHelper$LongColumn extends CursorHelper$Column<Long> {

        /**
         * Constructor.
         * 
         */
        public CursorHelper$LongColumn() {
            // Without a cursor, only value(Cursor, String, Long) works; the other value overloads
            // read the stored cursor.
            super();
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         */
        public CursorHelper$LongColumn(Cursor c) {
            // The default is 0L, so a missing column or SQL NULL reads as 0.
            this(c, null, 0L);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param d the default value
         */
        public CursorHelper$LongColumn(Cursor c, Long d) {
            this(c, null, d);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param n the column name
         * @param d the default value
         */
        public CursorHelper$LongColumn(Cursor c, String n, Long d) {
            super(c, n, d);
        }

        @Override
        protected Long doValue(Cursor c, int index, Long defValue) {
            // The default is unused because NULL cells never reach doValue.
            return c.getLong(index);
        }
    }
