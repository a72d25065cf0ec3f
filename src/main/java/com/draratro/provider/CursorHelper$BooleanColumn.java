package com.draratro.provider;

import android.database.Cursor;

/**
 * BOOLEAN {@link CursorHelper$Column} implementation.
 * 
 */
public final class CursorHelper$BooleanColumn extends CursorHelper$Column<Boolean> {

        /**
         * Constructor.
         * 
         */
        public CursorHelper$BooleanColumn() {
            super();
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         */
        public CursorHelper$BooleanColumn(Cursor c) {
            // The default is false, so a missing column or SQL NULL reads as false.
            this(c, null, false);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param d the default value
         */
        public CursorHelper$BooleanColumn(Cursor c, Boolean d) {
            this(c, null, d);
        }

        /**
         * Constructor.
         * 
         * @param c the Cursor
         * @param n the column name
         * @param d the default value
         */
        public CursorHelper$BooleanColumn(Cursor c, String n, Boolean d) {
            super(c, n, d);
        }

        @Override
        protected Boolean doValue(Cursor c, int index, Boolean defValue) {
            Boolean result;
            // A text cell that does not parse as a number usually reads as 0 here, so the string
            // check below decides it.
            int intValue = c.getInt(index); 
            // int: any non-zero value is true
            result = (intValue != 0);
            // The string is read only when the int is zero. For example, "2" is true from the int,
            // and "TRUE" is true from the string.
            if(!result){
                // String: containing "true" (any case) or "1"
                String stringValue = c.getString(index);
                // This is a substring match, not equality, so any text containing "true" or "1"
                // counts, e.g. "x1". toLowerCase uses the default locale.
                result = (stringValue != null
                    && (stringValue.toLowerCase().contains("true")
                        || stringValue.toLowerCase().contains("1")));
            }
            return result;
        }
    }
