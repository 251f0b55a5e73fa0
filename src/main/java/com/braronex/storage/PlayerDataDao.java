/*
 * Keeps one braronex_players row per player UUID holding name, first and last login times,
 * accumulated playtime and last IP, and returns those values as the Profile record. recordLogin
 * calls find first, then either inserts a new row with playtime 0 or updates name, last_login and
 * last_ip while leaving first_join and playtime untouched. addPlaytime only adds to a row that
 * already exists. findByIp lists other profiles that share a last IP. Each method opens its own
 * connection, so the lookup and the write in recordLogin run as separate statements.
 */
package com.braronex.storage;

import com.braronex.database.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Data access for the {@code braronex_players} table. */
public final class PlayerDataDao {

    /** The persisted facts about a player. */
    public record Profile(@NotNull UUID uuid,
                          @NotNull String name,
                          long firstJoin,
                          long lastLogin,
                          long playtimeMillis,
                          @Nullable String lastIp) {
    }

    private final Database database;

    public PlayerDataDao(@NotNull Database database) {
        this.database = database;
    }

    /** @return the stored profile, or {@code null} if this UUID was never seen. */
    public @Nullable Profile find(@NotNull UUID uuid) throws SQLException {
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(
                     "SELECT * FROM braronex_players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // The uuid argument is reused for the record instead of being read back from
                    // the row.
                    return new Profile(
                            uuid,
                            rs.getString("name"),
                            rs.getLong("first_join"),
                            rs.getLong("last_login"),
                            rs.getLong("playtime_millis"),
                            rs.getString("last_ip"));
                }
                // null means no row matched this UUID, and recordLogin relies on that to choose
                // the INSERT branch.
                return null;
            }
        }
    }

    /** Records a login, inserting the row on first sight and updating it otherwise. */
    public void recordLogin(@NotNull UUID uuid, @NotNull String name, @Nullable String ip)
            throws SQLException {
        // A single timestamp is used, so on a first login first_join and last_login are equal.
        final long now = System.currentTimeMillis();
        final Profile existing = find(uuid);
        if (existing == null) {
            try (Connection c = database.connection();
                 PreparedStatement ps = c.prepareStatement(
                         "INSERT INTO braronex_players "
                                 + "(uuid, name, first_join, last_login, playtime_millis, last_ip) "
                                 + "VALUES (?, ?, ?, ?, 0, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, name);
                ps.setLong(3, now);
                ps.setLong(4, now);
                ps.setString(5, ip);
                ps.executeUpdate();
            }
        } else {
            // The update leaves first_join and playtime_millis as they were, so repeated logins
            // never reset them.
            try (Connection c = database.connection();
                 PreparedStatement ps = c.prepareStatement(
                         "UPDATE braronex_players SET name = ?, last_login = ?, last_ip = ? "
                                 + "WHERE uuid = ?")) {
                ps.setString(1, name);
                ps.setLong(2, now);
                ps.setString(3, ip);
                ps.setString(4, uuid.toString());
                ps.executeUpdate();
            }
        }
    }

    /** Finds other players last seen from the same IP, excluding {@code exclude}. */
    public @NotNull List<Profile> findByIp(@NotNull String ip, @NotNull UUID exclude) throws SQLException {
        // uuid <> ? drops the queried player from the result, and under SQL equality rules rows
        // whose last_ip is NULL never match.
        final String sql = "SELECT * FROM braronex_players WHERE last_ip = ? AND uuid <> ? "
                + "ORDER BY last_login DESC";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, ip);
            ps.setString(2, exclude.toString());
            try (ResultSet rs = ps.executeQuery()) {
                final List<Profile> out = new ArrayList<>();
                while (rs.next()) {
                    out.add(new Profile(
                            UUID.fromString(rs.getString("uuid")),
                            rs.getString("name"),
                            rs.getLong("first_join"),
                            rs.getLong("last_login"),
                            rs.getLong("playtime_millis"),
                            rs.getString("last_ip")));
                }
                return out;
            }
        }
    }

    /** Adds {@code elapsedMillis} to a player's stored playtime. No-op for unknown UUIDs. */
    public void addPlaytime(@NotNull UUID uuid, long elapsedMillis) throws SQLException {
        // The sum is computed inside the UPDATE itself. For example, a stored 3,600,000 ms plus an
        // elapsed 1,800,000 ms becomes 5,400,000 ms. If the UUID has no row, nothing is updated.
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(
                     "UPDATE braronex_players SET playtime_millis = playtime_millis + ? "
                             + "WHERE uuid = ?")) {
            ps.setLong(1, elapsedMillis);
            ps.setString(2, uuid.toString());
            ps.executeUpdate();
        }
    }
}
