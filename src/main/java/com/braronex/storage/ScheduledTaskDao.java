/*
 * Loads, creates, changes and removes scheduled tasks, each call on its own connection from the
 * shared Database. insert and update share bind, which fills the eight column parameters in one
 * fixed order, so update only adds the id as parameter nine. insert asks the driver for the
 * generated key and returns a copy of the task carrying it. map rebuilds tasks from rows for
 * findAll.
 */
package com.braronex.storage;

import com.braronex.database.Database;
import com.braronex.model.ScheduledTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Data access for the {@code braronex_tasks} table. */
public final class ScheduledTaskDao {

    private final Database database;

    public ScheduledTaskDao(@NotNull Database database) {
        this.database = database;
    }

    /** Every task, oldest first. */
    public @NotNull List<ScheduledTask> findAll() throws SQLException {
        // Every row is mapped, so a single row with an unknown action or frequency name makes the
        // whole load throw.
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement("SELECT * FROM braronex_tasks ORDER BY id");
             ResultSet rs = ps.executeQuery()) {
            final List<ScheduledTask> out = new ArrayList<>();
            while (rs.next()) {
                out.add(map(rs));
            }
            return out;
        }
    }

    /** Persists a new task. @return the task carrying its generated id. */
    public @NotNull ScheduledTask insert(@NotNull ScheduledTask task) throws SQLException {
        final String sql = "INSERT INTO braronex_tasks "
                + "(name, action, payload, frequency, interval_seconds, time_of_day, enabled, last_run) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, task);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (!keys.next()) {
                    // Treated as a failure, so a caller never receives a task without a real id.
                    throw new SQLException("No id generated for task '" + task.name() + "'.");
                }
                // The passed task is left as it was; callers must keep the returned copy, for
                // example to update or delete it later by id.
                return new ScheduledTask(keys.getLong(1), task.name(), task.action(), task.payload(),
                        task.frequency(), task.intervalSeconds(), task.timeOfDay(), task.enabled(), task.lastRun());
            }
        }
    }

    public void update(@NotNull ScheduledTask task) throws SQLException {
        final String sql = "UPDATE braronex_tasks SET name = ?, action = ?, payload = ?, frequency = ?, "
                + "interval_seconds = ?, time_of_day = ?, enabled = ?, last_run = ? WHERE id = ?";
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, task);
            // Parameter 9 follows bind's eight, which is why the WHERE id comes last in the
            // statement.
            ps.setLong(9, task.id());
            ps.executeUpdate();
        }
    }

    /**
     * Deleting an unknown id is a silent no-op.
     */
    public void delete(long id) throws SQLException {
        try (Connection c = database.connection();
             PreparedStatement ps = c.prepareStatement("DELETE FROM braronex_tasks WHERE id = ?")) {
            ps.setLong(1, id);
            ps.executeUpdate();
        }
    }

    /** Sets parameters 1-8 to the task's columns. */
    private static void bind(@NotNull PreparedStatement ps, @NotNull ScheduledTask task) throws SQLException {
        ps.setString(1, task.name());
        // Enums are stored by name and read back with valueOf in map, so the two must stay in
        // step.
        ps.setString(2, task.action().name());
        ps.setString(3, task.payload());
        ps.setString(4, task.frequency().name());
        ps.setLong(5, task.intervalSeconds());
        ps.setInt(6, task.timeOfDay());
        // Stored as 1 or 0, and map treats only 1 as enabled.
        ps.setInt(7, task.enabled() ? 1 : 0);
        ps.setLong(8, task.lastRun());
    }

    private static @NotNull ScheduledTask map(@NotNull ResultSet rs) throws SQLException {
        return new ScheduledTask(
                rs.getLong("id"),
                rs.getString("name"),
                ScheduledTask.Action.valueOf(rs.getString("action")),
                rs.getString("payload"),
                ScheduledTask.Frequency.valueOf(rs.getString("frequency")),
                rs.getLong("interval_seconds"),
                rs.getInt("time_of_day"),
                rs.getInt("enabled") == 1,
                rs.getLong("last_run"));
    }
}
