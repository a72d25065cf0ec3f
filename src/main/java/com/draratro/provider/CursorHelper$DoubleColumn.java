package com.draratro.provider;

import android.database.Cursor;

/**
 * DOUBLE {@link CursorHelper$Column} implementation.
 * 
 */
public final class CursorHelper$DoubleColumn extends CursorHelper$Column<Double> {

        /**
         * Constructor.
         * 
         */
        public CursorHelper$DoubleColumn() {
            // Without a cursor, only value(Cursor, String, Double) works; the other value
            // overloads read the stored cursor.
            super();
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         */
        public CursorHelper$DoubleColumn(Cursor c) {
            // The default is 0.0, so a missing column or SQL NULL reads as 0.0.
            this(c, null, 0D);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param d the default value
         */
        public CursorHelper$DoubleColumn(Cursor c, Double d) {
            this(c, null, d);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param n the column name
         * @param d the default value
         */
        public CursorHelper$DoubleColumn(Cursor c, String n, Double d) {
            super(c, n, d);
        }

        @Override
        protected Double doValue(Cursor c, int index, Double defValue) {
            // The default is unused because NULL cells never reach doValue.
            return c.getDouble(index);
        }
    }
