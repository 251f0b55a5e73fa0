/*
 * Stores and filters audit log entries in braronex_logs. insertBatch writes many LogEntry rows as
 * one JDBC batch inside a manually committed transaction. query builds its WHERE clause from
 * whichever filters are present and binds the values positionally from a parallel parameter list.
 * actor and target are nullable UUIDs stored as text, and map turns SQL NULL back into null.
 */
package com.braronex.storage;

import com.braronex.database.Database;
import com.braronex.model.LogCategory;
import com.braronex.model.LogEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Data access for the {@code braronex_logs} table. */
public final class LogDao {

    private final Database database;

    public LogDao(@NotNull Database database) {
        this.database = database;
    }

    /** Persists a batch of entries in a single transaction. A failure rolls back the whole batch. */
    public void insertBatch(@NotNull List<LogEntry> entries) throws SQLException {
        // An empty list returns before any connection is opened.
        if (entries.isEmpty()) {
            return;
        }
        final String sql = "INSERT INTO braronex_logs "
                + "(category, actor, actor_name, target, message, created_at) VALUES (?, ?, ?, ?, ?, ?)";
        try (Connection c = database.connection()) {
            // With auto-commit off, every row in the batch becomes visible together at commit, or
            // none do.
            c.setAutoCommit(false);
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (LogEntry entry : entries) {
                    ps.setString(1, entry.category().name());
                    ps.setString(2, entry.actor() == null ? null : entry.actor().toString());
                    ps.setString(3, entry.actorName());
                    ps.setString(4, entry.target() == null ? null : entry.target().toString());
                    ps.setString(5, entry.message());
                    ps.setLong(6, entry.timestamp());
                    ps.addBatch();
                }
                ps.executeBatch();
                c.commit();
            } catch (SQLException ex) {
                // The rollback discards any rows already sent, and the original exception is
                // rethrown so the caller still sees the failure.
                c.rollback();
                throw ex;
            } finally {
                // Runs on success and failure alike, so the connection is back in auto-commit mode
                // before try-with-resources closes it.
                c.setAutoCommit(true);
            }
        }
    }

    /**
     * Queries entries with optional filters. Category and actor may be {@code null}, and
     * {@code since} non-positive, to skip that filter.
     *
     * @param since only entries at or after this epoch-millisecond timestamp (0 = no bound)
     * @param limit maximum rows, newest first
     */
    public @NotNull List<LogEntry> query(@Nullable LogCategory category,
                                         @Nullable UUID actor,
                                         long since,
                                         int limit) throws SQLException {
        // WHERE 1=1 lets each optional filter be appended the same way, as " AND ...".
        final StringBuilder sql = new StringBuilder(
                "SELECT * FROM braronex_logs WHERE 1=1");
        // params must stay in the same order as the placeholders: each sql.append of a "?" is
        // paired with exactly one params.add.
        final List<Object> params = new ArrayList<>();

        if (category != null) {
            sql.append(" AND category = ?");
            params.add(category.name());
        }
        if (actor != null) {
            sql.append(" AND actor = ?");
            params.add(actor.toString());
        }
        // A since value of 0 or below adds no lower time bound.
        if (since > 0) {
            sql.append(" AND created_at >= ?");
            params.add(since);
        }
        sql.append(" ORDER BY created_at DESC LIMIT ?");
        // limit is always the last parameter. For example, with a category and since but no actor,
        // params is [name, since, limit], bound to placeholders 1, 2 and 3.
        params.add(limit);

        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql.toString())) {
            for (int i = 0; i < params.size(); i++) {
                // setObject picks the SQL type from each boxed value (String, Long or Integer), so
                // the mixed list binds without per-type branches.
                ps.setObject(i + 1, params.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                final List<LogEntry> out = new ArrayList<>();
                while (rs.next()) {
                    out.add(map(rs));
                }
                return out;
            }
        }
    }

    private static @NotNull LogEntry map(@NotNull ResultSet rs) throws SQLException {
        // Both columns are read as strings first, so a SQL NULL can map to a null UUID instead of
        // reaching UUID.fromString.
        final String actor = rs.getString("actor");
        final String target = rs.getString("target");
        return new LogEntry(
                rs.getLong("id"),
                LogCategory.valueOf(rs.getString("category")),
                actor == null ? null : UUID.fromString(actor),
                rs.getString("actor_name"),
                target == null ? null : UUID.fromString(target),
                rs.getString("message"),
                rs.getLong("created_at"));
    }
}
