/*
 * Persists staff notes about a player in braronex_notes, opening one connection per call. Each
 * note is keyed by the UUID carried in its StaffNote, stored as text. insert writes every column,
 * update rewrites only category, title and content, and delete removes a note by id. findByTarget
 * returns all of a player's notes, newest first and without a row limit.
 */
package com.braronex.storage;

import com.braronex.database.Database;
import com.braronex.model.StaffNote;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/** Data access for the {@code braronex_notes} table. */
public final class NoteDao {

    private final Database database;

    public NoteDao(@NotNull Database database) {
        this.database = database;
    }

    public void insert(@NotNull StaffNote note) throws SQLException {
        final String sql = "INSERT INTO braronex_notes "
                + "(id, target, staff_id, staff_name, category, title, content, created_at) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, note.id().toString());
            ps.setString(2, note.target().toString());
            ps.setString(3, note.staffId().toString());
            ps.setString(4, note.staffName());
            ps.setString(5, note.category());
            ps.setString(6, note.title());
            ps.setString(7, note.content());
            ps.setLong(8, note.timestamp());
            ps.executeUpdate();
        }
    }

    public void update(@NotNull StaffNote note) throws SQLException {
        // target, staff_id, staff_name and created_at are never changed here. An unknown id simply
        // updates zero rows, and that count is ignored, so no error is raised.
        final String sql = "UPDATE braronex_notes SET category = ?, title = ?, content = ? WHERE id = ?";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, note.category());
            ps.setString(2, note.title());
            ps.setString(3, note.content());
            ps.setString(4, note.id().toString());
            ps.executeUpdate();
        }
    }

    /**
     * The affected-row count is ignored, so deleting an id that does not exist is a silent no-op.
     */
    public void delete(@NotNull UUID id) throws SQLException {
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement("DELETE FROM braronex_notes WHERE id = ?")) {
            ps.setString(1, id.toString());
            ps.executeUpdate();
        }
    }

    public @NotNull List<StaffNote> findByTarget(@NotNull UUID target) throws SQLException {
        // There is no LIMIT, so the returned list grows with the number of notes stored for the
        // target.
        final String sql = "SELECT * FROM braronex_notes WHERE target = ? ORDER BY created_at DESC";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, target.toString());
            try (ResultSet rs = ps.executeQuery()) {
                final List<StaffNote> notes = new ArrayList<>();
                while (rs.next()) {
                    notes.add(map(rs));
                }
                return notes;
            }
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException if the id, target or staff_id column holds
     * malformed text, and that aborts the whole findByTarget result.
     */
    private static @NotNull StaffNote map(@NotNull ResultSet rs) throws SQLException {
        return new StaffNote(
                UUID.fromString(rs.getString("id")),
                UUID.fromString(rs.getString("target")),
                UUID.fromString(rs.getString("staff_id")),
                rs.getString("staff_name"),
                rs.getString("category"),
                rs.getString("title"),
                rs.getString("content"),
                rs.getLong("created_at"));
    }
}
