package com.braronex.database;

/**
 * The SQL dialect used by the connected datastore.
 */
public enum SqlDialect {
    SQLITE,
    MYSQL;

    /**
     * @return the auto-incrementing primary key column fragment.
     */
    public String autoIncrementPrimaryKey() {
        // SQLite needs exactly INTEGER PRIMARY KEY for the column to alias the rowid.
        // AUTOINCREMENT stops ids of deleted rows from being reused.
        return this == SQLITE ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "BIGINT AUTO_INCREMENT PRIMARY KEY";
    }

    /**
     * @return a portable large-text column type.
     */
    public String textType() {
        return "TEXT";
    }

    /**
     * @return a portable boolean-like small-int type.
     */
    public String boolType() {
        // Both types store booleans as 0 or 1, which is why schema defaults are written as 0.
        return this == SQLITE ? "INTEGER" : "TINYINT(1)";
    }
}
