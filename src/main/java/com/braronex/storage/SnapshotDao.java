/*
 * Keeps inventory snapshots and their restore state, opening a connection from the shared Database
 * per call. Restoring is a two-step flag sequence: markPendingRestore queues a snapshot,
 * findPendingRestore picks the newest queued, unrestored one for a player, and markRestored sets
 * restored and clears the queue flag so it is not picked again. Reads go through query, which
 * binds any number of parameters by position, and then through map. Writes that take one long
 * parameter go through execute.
 */
package com.braronex.storage;

import com.braronex.database.Database;
import com.braronex.model.InventorySnapshot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Data access for the {@code braronex_snapshots} table. */
public final class SnapshotDao {

    private final Database database;

    public SnapshotDao(@NotNull Database database) {
        this.database = database;
    }

    public void insert(@NotNull InventorySnapshot snapshot) throws SQLException {
        final String sql = "INSERT INTO braronex_snapshots "
                + "(target, target_name, staff_id, staff_name, reason, contents, armor, restored, created_at) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, snapshot.target().toString());
            ps.setString(2, snapshot.targetName());
            ps.setString(3, snapshot.staffId().toString());
            ps.setString(4, snapshot.staffName());
            ps.setString(5, snapshot.reason());
            // Contents and armor are stored as opaque strings exactly as the snapshot holds them.
            ps.setString(6, snapshot.contents());
            ps.setString(7, snapshot.armor());
            // Stored as 1 or 0, and map reads only 1 as restored.
            ps.setInt(8, snapshot.restored() ? 1 : 0);
            ps.setLong(9, snapshot.createdAt());
            ps.executeUpdate();
        }
    }

    /** @return the snapshot with this id, or {@code null} if there is none. */
    public @Nullable InventorySnapshot find(long id) throws SQLException {
        // Reuses the list query and takes its first row; an empty list means no snapshot has this
        // id.
        final List<InventorySnapshot> found = query("SELECT * FROM braronex_snapshots WHERE id = ?", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A player's snapshots, newest first. */
    public @NotNull List<InventorySnapshot> findByTarget(@NotNull UUID target, int limit) throws SQLException {
        // Parameters bind in order, the UUID string first and then the limit.
        return query("SELECT * FROM braronex_snapshots WHERE target = ? ORDER BY created_at DESC, id DESC LIMIT ?",
                target.toString(), limit);
    }

    /** The newest snapshots of all players. */
    public @NotNull List<InventorySnapshot> findRecent(int limit) throws SQLException {
        return query("SELECT * FROM braronex_snapshots ORDER BY created_at DESC, id DESC LIMIT ?", limit);
    }

    /** Queues snapshot {@code id} for restoring on its target's next join. */
    public void markPendingRestore(long id) throws SQLException {
        // Only sets the queue flag; a snapshot already marked restored still has restored = 1 and
        // is skipped by findPendingRestore.
        execute("UPDATE braronex_snapshots SET pending_restore = 1 WHERE id = ?", id);
    }

    /** Marks snapshot {@code id} restored and no longer pending. */
    public void markRestored(long id) throws SQLException {
        // Clearing pending_restore while setting restored keeps the snapshot from being restored a
        // second time.
        execute("UPDATE braronex_snapshots SET restored = 1, pending_restore = 0 WHERE id = ?", id);
    }

    /** @return the newest unrestored snapshot queued for the player, or {@code null}. */
    public @Nullable InventorySnapshot findPendingRestore(@NotNull UUID target) throws SQLException {
        // If several snapshots are queued, only the newest is returned, and the older ones stay
        // queued until marked restored.
        final List<InventorySnapshot> found = query("SELECT * FROM braronex_snapshots WHERE target = ? AND "
                + "pending_restore = 1 AND restored = 0 ORDER BY created_at DESC, id DESC LIMIT 1", target.toString());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Deletes snapshots taken before {@code cutoff}. @return the number of rows deleted. */
    public int deleteOlderThan(long cutoff) throws SQLException {
        // Only strictly older rows are deleted, so a snapshot created exactly at cutoff is kept.
        return execute("DELETE FROM braronex_snapshots WHERE created_at < ?", cutoff);
    }

    private int execute(@NotNull String sql, long param) throws SQLException {
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, param);
            // Returns the affected row count, which deleteOlderThan passes on and the mark methods
            // ignore.
            return ps.executeUpdate();
        }
    }

    private @NotNull List<InventorySnapshot> query(@NotNull String sql, @NotNull Object... params) throws SQLException {
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based, hence i + 1; setObject lets strings and boxed
                // numbers share this path.
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                final List<InventorySnapshot> out = new ArrayList<>();
                while (rs.next()) {
                    out.add(map(rs));
                }
                return out;
            }
        }
    }

    private static @NotNull InventorySnapshot map(@NotNull ResultSet rs) throws SQLException {
        // pending_restore is not read here, so a snapshot's queue state shows only through
        // findPendingRestore.
        return new InventorySnapshot(
                rs.getLong("id"),
                UUID.fromString(rs.getString("target")),
                rs.getString("target_name"),
                UUID.fromString(rs.getString("staff_id")),
                rs.getString("staff_name"),
                rs.getString("reason"),
                rs.getString("contents"),
                rs.getString("armor"),
                rs.getInt("restored") == 1,
                rs.getLong("created_at"));
    }
}
