/*
 * Stores and reads punishment rows, opening a fresh connection from the shared Database for every
 * call and closing it before returning. Writers bind record fields to positional parameters, and
 * both readers, findActive and query, turn rows back into records through map, which parses stored
 * text into enum and UUID values. Expiry is kept as epoch millis, with a negative value read as
 * never expiring. Revocation is an update that clears the active flag rather than deleting the
 * row.
 */
package com.braronex.storage;

import com.braronex.database.Database;
import com.braronex.model.Punishment;
import com.braronex.model.PunishmentType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Data access for the {@code braronex_punishments} table. */
public final class PunishmentDao {

    private final Database database;

    public PunishmentDao(@NotNull Database database) {
        this.database = database;
    }

    public void insert(@NotNull Punishment punishment) throws SQLException {
        final String sql = "INSERT INTO braronex_punishments "
                + "(type, target, target_name, staff_id, staff_name, reason, created_at, expires_at, "
                + "active, revoked_by, revoked_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            // The enum is stored by name, so renaming a PunishmentType constant makes map's
            // valueOf fail on older rows.
            ps.setString(1, punishment.type().name());
            ps.setString(2, punishment.target().toString());
            ps.setString(3, punishment.targetName());
            ps.setString(4, punishment.staffId().toString());
            ps.setString(5, punishment.staffName());
            ps.setString(6, punishment.reason());
            ps.setLong(7, punishment.createdAt());
            ps.setLong(8, punishment.expiresAt());
            // Booleans are stored as 1 or 0, and map reads only 1 as true.
            ps.setInt(9, punishment.active() ? 1 : 0);
            // A null revoker is written as SQL NULL, which map turns back into a null UUID.
            ps.setString(10, punishment.revokedBy() == null ? null : punishment.revokedBy().toString());
            ps.setLong(11, punishment.revokedAt());
            ps.executeUpdate();
        }
    }

    /** @return the newest active, unexpired punishment of {@code type} for the target, or {@code null}. */
    public @Nullable Punishment findActive(@NotNull UUID target, @NotNull PunishmentType type) throws SQLException {
        // A negative expires_at matches as permanent; otherwise the row must expire strictly after
        // now, so with now at 2000 a row expiring at 2000 is already excluded. id DESC breaks ties
        // between rows created in the same millisecond.
        final String sql = "SELECT * FROM braronex_punishments WHERE target = ? AND type = ? AND active = 1 "
                + "AND (expires_at < 0 OR expires_at > ?) ORDER BY created_at DESC, id DESC LIMIT 1";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, target.toString());
            ps.setString(2, type.name());
            ps.setLong(3, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row of the ordered result is mapped, and an empty result gives
                // null.
                return rs.next() ? map(rs) : null;
            }
        }
    }

    /** Marks punishment {@code id} inactive, revoked by {@code staff} now. */
    public void revoke(long id, @NotNull UUID staff) throws SQLException {
        // Rows are kept for history; only their active flag and revocation fields change, so
        // findActive stops returning them. An unknown id updates nothing and raises no error.
        final String sql = "UPDATE braronex_punishments SET active = 0, revoked_by = ?, revoked_at = ? WHERE id = ?";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, staff.toString());
            ps.setLong(2, System.currentTimeMillis());
            ps.setLong(3, id);
            ps.executeUpdate();
        }
    }

    /** Every punishment of a player, newest first. */
    public @NotNull List<Punishment> findByTarget(@NotNull UUID target) throws SQLException {
        return query("SELECT * FROM braronex_punishments WHERE target = ? ORDER BY created_at DESC, id DESC",
                target.toString());
    }

    /** The newest punishments of all players. */
    public @NotNull List<Punishment> findRecent(int limit) throws SQLException {
        // The limit reaches query's setObject as a boxed Integer.
        return query("SELECT * FROM braronex_punishments ORDER BY created_at DESC, id DESC LIMIT ?", limit);
    }

    private @NotNull List<Punishment> query(@NotNull String sql, @NotNull Object param) throws SQLException {
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            // setObject lets the same helper bind both a UUID string and an integer limit.
            ps.setObject(1, param);
            try (ResultSet rs = ps.executeQuery()) {
                final List<Punishment> out = new ArrayList<>();
                while (rs.next()) {
                    out.add(map(rs));
                }
                return out;
            }
        }
    }

    private static @NotNull Punishment map(@NotNull ResultSet rs) throws SQLException {
        // Read first because only this nullable column needs a null check before UUID parsing.
        final String revokedBy = rs.getString("revoked_by");
        // A stored type or UUID that does not parse makes valueOf or fromString throw, failing the
        // whole read; getLong yields 0 for a NULL timestamp column.
        return new Punishment(
                rs.getLong("id"),
                PunishmentType.valueOf(rs.getString("type")),
                UUID.fromString(rs.getString("target")),
                rs.getString("target_name"),
                UUID.fromString(rs.getString("staff_id")),
                rs.getString("staff_name"),
                rs.getString("reason"),
                rs.getLong("created_at"),
                rs.getLong("expires_at"),
                rs.getInt("active") == 1,
                revokedBy == null ? null : UUID.fromString(revokedBy),
                rs.getLong("revoked_at"));
    }
}
