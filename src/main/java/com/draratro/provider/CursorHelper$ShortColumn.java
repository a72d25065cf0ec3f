package com.draratro.provider;

import android.database.Cursor;

/**
 * SHORT {@link CursorHelper$Column} implementation.
 * 
 */
public final class CursorHelper$ShortColumn extends CursorHelper$Column<Short> {

        /**
         * Constructor.
         * 
         */
        public CursorHelper$ShortColumn() {
            // Without a cursor, only value(Cursor, String, Short) works; the other value overloads
            // read the stored cursor.
            super();
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         */
        public CursorHelper$ShortColumn(Cursor c) {
            // The default is 0, so a missing column or SQL NULL reads as 0.
            this(c, null, (short)0);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param d the default value
         */
        public CursorHelper$ShortColumn(Cursor c, Short d) {
            this(c, null, d);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param n the column name
         * @param d the default value
         */
        public CursorHelper$ShortColumn(Cursor c, String n, Short d) {
            super(c, n, d);
        }

        @Override
        protected Short doValue(Cursor c, int index, Short defValue) {
            // The default is unused because NULL cells never reach doValue.
            return c.getShort(index);
        }
    }
