package com.draratro.provider;

import android.database.Cursor;

/**
 * BLOB {@link CursorHelper$Column} implementation.
 * 
 */
public final class CursorHelper$BlobColumn extends CursorHelper$Column<byte[]> {

        /**
         * Constructor.
         * 
         */
        public CursorHelper$BlobColumn() {
            // Without a cursor, only value(Cursor, String, byte[]) works; the other value
            // overloads read the stored cursor.
            super();
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         */
        public CursorHelper$BlobColumn(Cursor c) {
            // The default is null, so a missing column or SQL NULL yields null.
            this(c, null, null);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param d the default value
         */
        public CursorHelper$BlobColumn(Cursor c, byte[] d) {
            this(c, null, d);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param n the column name
         * @param d the default value
         */
        public CursorHelper$BlobColumn(Cursor c, String n, byte[] d) {
            super(c, n, d);
        }

        @Override
        protected byte[] doValue(Cursor c, int index, byte[] defValue) {
            // The default is unused here because NULL cells never reach doValue.
            return c.getBlob(index);
        }
    }
