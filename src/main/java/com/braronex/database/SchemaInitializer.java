package com.braronex.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Creates all BraroNex tables on first run. The schema is portable across SQLite
 * and MySQL by using the dialect abstraction for the few type differences.
 */
public final class SchemaInitializer {

    private final Database db;

    public SchemaInitializer(@NotNull final Database db) {
        this.db = db;
    }

    /**
     * Executes the DDL statements idempotently.
     *
     * @throws SQLException if table creation fails.
     */
    public void initialise() throws SQLException {
        // Only the key, boolean and text types differ by dialect. Every other column type is
        // written once for both.
        SqlDialect d = db.dialect();
        String pk = d.autoIncrementPrimaryKey();
        String bool = d.boolType();

        // Every statement uses IF NOT EXISTS, so running this on every startup leaves existing
        // tables and data untouched. Each index must come after the table it indexes, because the
        // list runs in order.
        List<String> statements = List.of(
            "CREATE TABLE IF NOT EXISTS braronex_notes ("
                + "id VARCHAR(36) PRIMARY KEY, "
                + "target VARCHAR(36) NOT NULL, "
                + "staff_id VARCHAR(36) NOT NULL, "
                + "staff_name VARCHAR(64) NOT NULL, "
                + "category VARCHAR(64) NOT NULL, "
                + "title VARCHAR(128) NOT NULL, "
                + "content TEXT NOT NULL, "
                + "created_at BIGINT NOT NULL)",

            "CREATE INDEX IF NOT EXISTS idx_notes_target ON braronex_notes(target)",

            "CREATE TABLE IF NOT EXISTS braronex_punishments ("
                + "id " + pk + ", "
                + "type VARCHAR(16) NOT NULL, "
                + "target VARCHAR(36) NOT NULL, "
                + "target_name VARCHAR(64) NOT NULL, "
                + "staff_id VARCHAR(36) NOT NULL, "
                + "staff_name VARCHAR(64) NOT NULL, "
                + "reason TEXT NOT NULL, "
                + "created_at BIGINT NOT NULL, "
                + "expires_at BIGINT NOT NULL, "
                + "active " + bool + " NOT NULL, "
                + "revoked_by VARCHAR(36), "
                + "revoked_at BIGINT NOT NULL DEFAULT 0)",

            "CREATE INDEX IF NOT EXISTS idx_pun_target ON braronex_punishments(target)",
            "CREATE INDEX IF NOT EXISTS idx_pun_active ON braronex_punishments(active)",

            "CREATE TABLE IF NOT EXISTS braronex_reports ("
                + "id " + pk + ", "
                + "reporter VARCHAR(36) NOT NULL, "
                + "reporter_name VARCHAR(64) NOT NULL, "
                + "target VARCHAR(36) NOT NULL, "
                + "target_name VARCHAR(64) NOT NULL, "
                + "reason TEXT NOT NULL, "
                + "created_at BIGINT NOT NULL, "
                + "status VARCHAR(16) NOT NULL, "
                + "assigned_to VARCHAR(36), "
                + "assigned_name VARCHAR(64), "
                + "resolved_at BIGINT NOT NULL DEFAULT 0)",

            "CREATE INDEX IF NOT EXISTS idx_reports_status ON braronex_reports(status)",

            "CREATE TABLE IF NOT EXISTS braronex_logs ("
                + "id " + pk + ", "
                + "category VARCHAR(16) NOT NULL, "
                + "actor VARCHAR(36), "
                + "actor_name VARCHAR(64) NOT NULL, "
                + "target VARCHAR(36), "
                + "message TEXT NOT NULL, "
                + "created_at BIGINT NOT NULL)",

            "CREATE INDEX IF NOT EXISTS idx_logs_category ON braronex_logs(category)",
            "CREATE INDEX IF NOT EXISTS idx_logs_actor ON braronex_logs(actor)",
            "CREATE INDEX IF NOT EXISTS idx_logs_created ON braronex_logs(created_at)",

            "CREATE TABLE IF NOT EXISTS braronex_economy ("
                + "id " + pk + ", "
                + "type VARCHAR(16) NOT NULL, "
                + "player VARCHAR(36) NOT NULL, "
                + "player_name VARCHAR(64) NOT NULL, "
                + "amount DOUBLE NOT NULL, "
                + "balance DOUBLE NOT NULL, "
                + "source VARCHAR(128), "
                + "suspicious " + bool + " NOT NULL, "
                + "created_at BIGINT NOT NULL)",

            "CREATE INDEX IF NOT EXISTS idx_econ_player ON braronex_economy(player)",

            "CREATE TABLE IF NOT EXISTS braronex_tasks ("
                + "id " + pk + ", "
                + "name VARCHAR(64) NOT NULL, "
                + "action VARCHAR(16) NOT NULL, "
                + "payload TEXT NOT NULL, "
                + "frequency VARCHAR(16) NOT NULL, "
                + "interval_seconds BIGINT NOT NULL DEFAULT 0, "
                + "time_of_day INTEGER NOT NULL DEFAULT 0, "
                + "enabled " + bool + " NOT NULL, "
                + "last_run BIGINT NOT NULL DEFAULT 0)",

            "CREATE TABLE IF NOT EXISTS braronex_players ("
                + "uuid VARCHAR(36) PRIMARY KEY, "
                + "name VARCHAR(64) NOT NULL, "
                + "first_join BIGINT NOT NULL, "
                + "last_login BIGINT NOT NULL, "
                + "playtime_millis BIGINT NOT NULL DEFAULT 0, "
                + "last_ip VARCHAR(64))",

            "CREATE INDEX IF NOT EXISTS idx_players_ip ON braronex_players(last_ip)",

            "CREATE TABLE IF NOT EXISTS braronex_sync ("
                + "id " + pk + ", "
                + "origin VARCHAR(64) NOT NULL, "
                + "type VARCHAR(32) NOT NULL, "
                + "payload TEXT NOT NULL, "
                + "created_at BIGINT NOT NULL)",

            "CREATE INDEX IF NOT EXISTS idx_sync_id ON braronex_sync(id)",

            "CREATE TABLE IF NOT EXISTS braronex_snapshots ("
                + "id " + pk + ", "
                + "target VARCHAR(36) NOT NULL, "
                + "target_name VARCHAR(64) NOT NULL, "
                + "staff_id VARCHAR(36) NOT NULL, "
                + "staff_name VARCHAR(64) NOT NULL, "
                + "reason VARCHAR(64) NOT NULL, "
                + "contents " + d.textType() + " NOT NULL, "
                + "armor " + d.textType() + " NOT NULL, "
                + "restored " + bool + " NOT NULL DEFAULT 0, "
                + "pending_restore " + bool + " NOT NULL DEFAULT 0, "
                + "created_at BIGINT NOT NULL)",

            "CREATE INDEX IF NOT EXISTS idx_snap_target ON braronex_snapshots(target)",
            "CREATE INDEX IF NOT EXISTS idx_snap_pending ON braronex_snapshots(pending_restore)"
        );

        // One statement object runs the whole list. The first failure ends the loop, so later
        // tables stay missing, while statements already run stay applied.
        try (Connection connection = db.connection(); Statement statement = connection.createStatement()) {
            for (String ddl : statements) {
                if (d == SqlDialect.MYSQL && ddl.startsWith("CREATE INDEX")) {
                    // MySQL has no CREATE INDEX IF NOT EXISTS: create it and accept "duplicate key name" (1061).
                    try {
                        // Only the exact text " IF NOT EXISTS" is removed. Table statements skip
                        // this branch and keep the clause, which MySQL accepts for tables.
                        statement.execute(ddl.replace(" IF NOT EXISTS", ""));
                    } catch (SQLException ex) {
                        // Any other error code ends schema creation and propagates to the caller.
                        if (ex.getErrorCode() != 1061) throw ex;
                    }
                    continue;
                }
                statement.execute(ddl);
            }
        }
        // Add the pending_restore column to snapshot tables created before it existed.
        ensureColumn("braronex_snapshots", "pending_restore", bool + " NOT NULL DEFAULT 0");
    }

    /**
     * Adds a column to an existing table if it is not already present.
     *
     * @param table       the table name.
     * @param column      the column name.
     * @param definition  the column type/constraint clause.
     * @throws SQLException if the check or alteration fails.
     */
    private void ensureColumn(@NotNull final String table, @NotNull final String column, @NotNull final String definition) throws SQLException {
        try (Connection connection = db.connection()) {
            boolean exists;
            // JDBC treats table and column as name patterns, where '_' matches any single
            // character. Any returned row counts as the column being present.
            try (ResultSet columns = connection.getMetaData().getColumns(null, null, table, column)) {
                exists = columns.next();
            }
            if (!exists) {
                try (Statement statement = connection.createStatement()) {
                    // The names are joined straight into the SQL text, so only fixed identifiers
                    // may be passed in.
                    statement.execute("ALTER TABLE " + table + " ADD COLUMN " + column + " " + definition);
                }
            }
        }
    }
}
