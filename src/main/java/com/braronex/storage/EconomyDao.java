/*
 * Writes and reads EconomyTransaction rows in braronex_economy over JDBC, taking a connection from
 * Database on each call and closing it with try-with-resources. insert stores the type enum by
 * name, the player UUID as text and the suspicious flag as 1 or 0, and map reverses exactly those
 * encodings when findRecent reads rows back newest first. Any SQLException propagates to the
 * caller.
 */
package com.braronex.storage;

import com.braronex.database.Database;
import com.braronex.model.EconomyTransaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/** Data access for the {@code braronex_economy} table. */
public final class EconomyDao {

    private final Database database;

    public EconomyDao(@NotNull Database database) {
        this.database = database;
    }

    public void insert(@NotNull EconomyTransaction transaction) throws SQLException {
        final String sql = "INSERT INTO braronex_economy "
                + "(type, player, player_name, amount, balance, source, suspicious, created_at) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, transaction.type().name());
            ps.setString(2, transaction.player().toString());
            ps.setString(3, transaction.playerName());
            ps.setDouble(4, transaction.amount());
            ps.setDouble(5, transaction.balance());
            ps.setString(6, transaction.source());
            // The flag is stored as an integer, and map treats only the value 1 as true.
            ps.setInt(7, transaction.suspicious() ? 1 : 0);
            ps.setLong(8, transaction.timestamp());
            ps.executeUpdate();
        }
    }

    /** Most recent transactions, optionally restricted to suspicious ones, newest first. */
    public @NotNull List<EconomyTransaction> findRecent(boolean onlySuspicious, int limit) throws SQLException {
        // The suspicious filter is spliced in as fixed text rather than as a parameter, so the
        // LIMIT value is always bound to placeholder 1.
        final String sql = "SELECT * FROM braronex_economy"
                + (onlySuspicious ? " WHERE suspicious = 1" : "")
                + " ORDER BY created_at DESC LIMIT ?";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                final List<EconomyTransaction> out = new ArrayList<>();
                while (rs.next()) {
                    out.add(map(rs));
                }
                return out;
            }
        }
    }

    /**
     * Type.valueOf throws IllegalArgumentException if a stored type name matches no enum constant,
     * and UUID.fromString throws on malformed player text. Either error aborts the whole
     * findRecent call.
     */
    private static @NotNull EconomyTransaction map(@NotNull ResultSet rs) throws SQLException {
        return new EconomyTransaction(
                rs.getLong("id"),
                EconomyTransaction.Type.valueOf(rs.getString("type")),
                UUID.fromString(rs.getString("player")),
                rs.getString("player_name"),
                rs.getDouble("amount"),
                rs.getDouble("balance"),
                rs.getString("source"),
                rs.getInt("suspicious") == 1,
                rs.getLong("created_at"));
    }
}
