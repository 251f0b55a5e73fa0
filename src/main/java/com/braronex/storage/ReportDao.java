/*
 * Persists player reports and their later handling, each call borrowing a connection from the
 * shared Database and closing it through try-with-resources. A report is inserted whole once, and
 * update then rewrites, by id, only the fields that change as it is handled. Both finders share
 * query, which binds one string parameter, converts each row through map and returns the list
 * newest first.
 */
package com.braronex.storage;

import com.braronex.database.Database;
import com.braronex.model.Report;
import com.braronex.model.ReportStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/** Data access for the {@code braronex_reports} table. */
public final class ReportDao {

    private final Database database;

    public ReportDao(@NotNull Database database) {
        this.database = database;
    }

    public void insert(@NotNull Report report) throws SQLException {
        final String sql = "INSERT INTO braronex_reports "
                + "(reporter, reporter_name, target, target_name, reason, created_at, status, "
                + "assigned_to, assigned_name, resolved_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            // UUIDs are stored in string form, and map parses them back with UUID.fromString.
            ps.setString(1, report.reporter().toString());
            ps.setString(2, report.reporterName());
            ps.setString(3, report.target().toString());
            ps.setString(4, report.targetName());
            ps.setString(5, report.reason());
            ps.setLong(6, report.createdAt());
            ps.setString(7, report.status().name());
            // A report with no assignee is written as SQL NULL, and map restores that as a null
            // UUID.
            ps.setString(8, report.assignedTo() == null ? null : report.assignedTo().toString());
            ps.setString(9, report.assignedName());
            ps.setLong(10, report.resolvedAt());
            ps.executeUpdate();
        }
    }

    /** Stores the status, assignee and resolution time of an existing report. */
    public void update(@NotNull Report report) throws SQLException {
        // Reporter, target, reason and creation time are never rewritten; an id that is not in the
        // table updates no row.
        final String sql = "UPDATE braronex_reports SET status = ?, assigned_to = ?, assigned_name = ?, "
                + "resolved_at = ? WHERE id = ?";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, report.status().name());
            ps.setString(2, report.assignedTo() == null ? null : report.assignedTo().toString());
            ps.setString(3, report.assignedName());
            ps.setLong(4, report.resolvedAt());
            // insert binds no id, so the id used here has to come from a row read back through
            // map.
            ps.setLong(5, report.id());
            ps.executeUpdate();
        }
    }

    /** Reports in {@code status}, newest first. */
    public @NotNull List<Report> findByStatus(@NotNull ReportStatus status) throws SQLException {
        // Statuses are compared by enum name, so the stored text must match a ReportStatus
        // constant exactly.
        return query("SELECT * FROM braronex_reports WHERE status = ? ORDER BY created_at DESC, id DESC",
                status.name());
    }

    /** Reports against a player, newest first. */
    public @NotNull List<Report> findByTarget(@NotNull UUID target) throws SQLException {
        return query("SELECT * FROM braronex_reports WHERE target = ? ORDER BY created_at DESC, id DESC",
                target.toString());
    }

    private @NotNull List<Report> query(@NotNull String sql, @NotNull String param) throws SQLException {
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            // Both callers pass text, either a status name or a UUID string, so setString is
            // enough here.
            ps.setString(1, param);
            try (ResultSet rs = ps.executeQuery()) {
                final List<Report> out = new ArrayList<>();
                while (rs.next()) {
                    out.add(map(rs));
                }
                return out;
            }
        }
    }

    private static @NotNull Report map(@NotNull ResultSet rs) throws SQLException {
        // Fetched first because it alone may be NULL and needs a check before parsing.
        final String assignedTo = rs.getString("assigned_to");
        // An unknown status name or a malformed UUID throws here and aborts the whole list;
        // getLong reads a NULL resolved_at as 0.
        return new Report(
                rs.getLong("id"),
                UUID.fromString(rs.getString("reporter")),
                rs.getString("reporter_name"),
                UUID.fromString(rs.getString("target")),
                rs.getString("target_name"),
                rs.getString("reason"),
                rs.getLong("created_at"),
                ReportStatus.valueOf(rs.getString("status")),
                assignedTo == null ? null : UUID.fromString(assignedTo),
                rs.getString("assigned_name"),
                rs.getLong("resolved_at"));
    }
}
