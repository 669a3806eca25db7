/*
 * Wraps a query's Cursor with the table definition and cipher. getValue decrypts encrypted columns
 * and converts text to Java types. The caller moves through the rows and must close it.
 */
package com.evtaria.database;

import android.database.Cursor;

import com.evtaria.core.CipherHelper;

import java.security.GeneralSecurityException;

/** The rows of a RecordDao query, with encrypted columns read back in clear. */
public final class QueryCursor {
    private final Cursor cursor;
    private final TableDef table;
    private final CipherHelper cipher;

    QueryCursor(Cursor cursor, TableDef table, CipherHelper cipher) {
        this.cursor = cursor;
        this.table = table;
        this.cipher = cipher;
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    /** The value of the current row's column: an Integer, Long or String after its type. */
    public Object getValue(String name) throws GeneralSecurityException {
        // Throws IllegalArgumentException for a name the TableDef lacks, or one missing from the
        // result set.
        ColumnDef column = table.column(name);
        int index = cursor.getColumnIndexOrThrow(name);
        // SQL NULL is returned before decryption, because stored() never encrypts null.
        if (cursor.isNull(index)) {
            return null;
        }
        String text = cursor.getString(index);
        // For example, an encrypted INTEGER column holds Base64 text; decoding gives "42", which
        // becomes Integer 42.
        if (column.isEncrypted) {
            text = cipher.decode(text);
        }
        // VARCHAR values stay Strings. Text that does not parse as a number throws
        // NumberFormatException.
        switch (column.type) {
            case INTEGER:
            case TINYINT:
                return Integer.valueOf(text);
            case BIGINT:
            case LONG:
                return Long.valueOf(text);
            default:
                return text;
        }
    }

    public void close() {
        cursor.close();
    }

    public boolean isClosed() {
        return cursor.isClosed();
    }
}
