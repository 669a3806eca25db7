/*
 * Describes one column for RecordDao and QueryCursor. Together, the type and encryption flag
 * decide how values are stored and read back.
 */
package com.evtaria.database;

/** A table column: its name, its type and whether its values are stored encrypted. */
public final class ColumnDef {
    public enum ColumnType { INTEGER, BIGINT, TINYINT, VARCHAR, LONG }

    final String name;
    final ColumnType type;
    /**
     * When true, values are stored as CipherHelper Base64 text, whatever their type.
     */
    final boolean isEncrypted;

    public ColumnDef(String name, ColumnType type, boolean isEncrypted) {
        this.name = name;
        this.type = type;
        this.isEncrypted = isEncrypted;
    }
}
