/*
 * Shared readers, one per value type, built with no cursor, name or default, so each read must
 * pass all three through value(Cursor, String, T).
 */
package com.draratro.provider;

/**
 * Columns container.
 * 
 */
public interface CursorHelper$Columns {

        CursorHelper$BlobColumn BLOB = new CursorHelper$BlobColumn();

        CursorHelper$BooleanColumn BOOLEAN = new CursorHelper$BooleanColumn();

        CursorHelper$DoubleColumn DOUBLE = new CursorHelper$DoubleColumn();

        CursorHelper$IntegerColumn INTEGER = new CursorHelper$IntegerColumn();

        CursorHelper$LongColumn LONG = new CursorHelper$LongColumn();

        CursorHelper$ShortColumn SHORT = new CursorHelper$ShortColumn();

        CursorHelper$StringColumn STRING = new CursorHelper$StringColumn();

    }
