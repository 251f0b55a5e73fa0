/*
 * Uses one table as a shared exchange between servers. Each server appends events tagged with its
 * own origin id and polls for events from other origins. Events are read oldest first from a
 * timestamp onwards, and old rows are pruned by age. Every call opens and closes its own
 * connection from the Database.
 */
package com.braronex.storage;

import com.braronex.database.Database;
import com.braronex.sync.SyncEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Data access for the {@code braronex_sync} exchange table. */
public final class SyncDao {

    private final Database database;

    public SyncDao(@NotNull Database database) {
        this.database = database;
    }

    /** Publishes an event from {@code origin}, timestamped now. */
    public void append(@NotNull String origin, @NotNull String type, @NotNull String payload) throws SQLException {
        final String sql = "INSERT INTO braronex_sync (origin, type, payload, created_at) VALUES (?, ?, ?, ?)";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, origin);
            ps.setString(2, type);
            ps.setString(3, payload);
            // created_at comes from this process's clock and is what pollSince later compares
            // against since.
            ps.setLong(4, System.currentTimeMillis());
            ps.executeUpdate();
        }
    }

    /**
     * Events of other origins created at or after {@code since} (epoch millis), oldest first.
     *
     * @param ownOrigin this server's id, whose own events are left out
     */
    public @NotNull List<SyncEvent> pollSince(long since, @NotNull String ownOrigin, int limit) throws SQLException {
        // Because of >=, with since = 5000 an event created at 5000 is returned again, so a caller
        // passing its last seen timestamp must drop repeats, for example by id.
        final String sql = "SELECT * FROM braronex_sync WHERE created_at >= ? AND origin <> ? "
                + "ORDER BY created_at, id LIMIT ?";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, since);
            ps.setString(2, ownOrigin);
            ps.setInt(3, limit);
            try (ResultSet rs = ps.executeQuery()) {
                final List<SyncEvent> out = new ArrayList<>();
                while (rs.next()) {
                    out.add(new SyncEvent(
                            rs.getLong("id"),
                            rs.getString("origin"),
                            rs.getString("type"),
                            rs.getString("payload"),
                            rs.getLong("created_at")));
                }
                return out;
            }
        }
    }

    /** Deletes events created before {@code cutoff}. */
    public void deleteOlderThan(long cutoff) throws SQLException {
        // Only strictly older events are deleted, so events created exactly at cutoff stay.
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement("DELETE FROM braronex_sync WHERE created_at < ?")) {
            ps.setLong(1, cutoff);
            ps.executeUpdate();
        }
    }
}
