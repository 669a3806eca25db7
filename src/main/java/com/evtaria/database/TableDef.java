/*
 * Describes a table's name and its columns for RecordDao and QueryCursor, with lookup by column
 * name.
 */
package com.evtaria.database;

import java.util.LinkedHashMap;
import java.util.Map;

/** A table's name and columns. */
public final class TableDef {
    final String name;
    /**
     * Keeps columns in the order they were added. Adding a second column with the same name
     * replaces the first.
     */
    private final Map<String, ColumnDef> columns = new LinkedHashMap<String, ColumnDef>();

    public TableDef(String name) {
        this.name = name;
    }

    public void addColumn(ColumnDef column) {
        columns.put(column.name, column);
    }

    /**
     * Every column lookup in RecordDao and QueryCursor goes through here, so unknown names fail
     * early.
     */
    ColumnDef column(String name) {
        ColumnDef column = columns.get(name);
        if (column == null) {
            throw new IllegalArgumentException("No column " + name + " in " + this.name);
        }
        return column;
    }
}
