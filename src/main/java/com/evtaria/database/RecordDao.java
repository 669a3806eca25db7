/*
 * Writes and reads one TableDef's rows. stored() encrypts the values of encrypted columns, for
 * inserts and for query arguments alike. Because CipherHelper gives the same output for the same
 * text, an encrypted argument equals the stored value, so WHERE comparisons still work. Column
 * names are checked against the TableDef before any SQL is compiled.
 */
package com.evtaria.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evtaria.core.CipherHelper;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Inserts and queries the rows of one table. Values of encrypted columns are stored encrypted,
 * and every value is bound as a parameter.
 */
public final class RecordDao {
    private final SQLiteDatabase db;
    private final TableDef table;
    private final CipherHelper cipher;

    public RecordDao(SQLiteDatabase db, TableDef table, CipherHelper cipher) {
        this.db = db;
        this.table = table;
        this.cipher = cipher;
    }

    private Object stored(ColumnDef column, Object value) throws GeneralSecurityException {
        // The value is turned into text before encryption, so a number in an encrypted column is
        // stored as a Base64 string.
        return value == null || !column.isEncrypted ? value : cipher.encode(String.valueOf(value));
    }

    public SQLiteStatement prepareInsert(ContentValues values) throws GeneralSecurityException {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        // Columns follow the key order of values, and the i-th placeholder matches args entry i.
        for (String name : values.keySet()) {
            // args is still empty on the first pass, so only later names and marks get a leading
            // comma; for keys a and b this gives "a,b" and "?,?".
            names.append(args.isEmpty() ? "" : ",").append(name);
            marks.append(args.isEmpty() ? "?" : ",?");
            // table.column throws for an unknown name, so the statement is never compiled with it.
            args.add(stored(table.column(name), values.get(name)));
        }
        // Only table and column names go into the SQL text; every value is bound below. The
        // statement is returned unexecuted, and the caller runs and closes it.
        SQLiteStatement statement = db.compileStatement(
                "INSERT INTO " + table.name + " (" + names + ") VALUES (" + marks + ")");
        // SQLite bind indexes start at 1.
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg == null) {
                statement.bindNull(i + 1);
            } else if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                statement.bindString(i + 1, arg.toString());
            }
        }
        return statement;
    }

    public QueryCursor query(List<String> columns, String selection, List<String> selectionColumns,
                             List<Object> selectionArgs, String orderBy) throws GeneralSecurityException {
        return query(columns, selection, selectionColumns, selectionArgs, orderBy, null);
    }

    /** selectionColumns names the column that each selection argument is compared with. */
    public QueryCursor query(List<String> columns, String selection, List<String> selectionColumns,
                             List<Object> selectionArgs, String orderBy, String limit) throws GeneralSecurityException {
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.size()];
            for (int i = 0; i < args.length; i++) {
                // selectionColumns.get(i) names the column that argument i is compared with, so
                // the two lists must line up.
                args[i] = String.valueOf(stored(table.column(selectionColumns.get(i)), selectionArgs.get(i)));
            }
        }
        // A null limit means no LIMIT clause. The returned QueryCursor shares this DAO's table and
        // cipher for reading values back.
        return new QueryCursor(db.query(table.name, columns.toArray(new String[0]), selection, args,
                null, null, orderBy, limit), table, cipher);
    }
}
