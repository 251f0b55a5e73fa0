/*
 * Sends staff note writes and reads to the note DAO through the plugin's async task helpers. Add,
 * update and delete are fire-and-forget: they report nothing back and only log a warning on
 * failure.
 */
package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.model.StaffNote;
import com.braronex.storage.NoteDao;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/** Asynchronous persistence for staff notes. */
public final class NoteService {
    private final BraroNexPlugin plugin;
    private final NoteDao dao;

    public NoteService(@NotNull BraroNexPlugin plugin, @NotNull NoteDao dao) {
        this.plugin = plugin;
        this.dao = dao;
    }

    /**
     * No confirmation reaches the caller, so a failed insert is visible only in the server log.
     */
    public void add(@NotNull StaffNote note) {
        plugin.tasks().async(() -> {
            try {
                dao.insert(note);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to save staff note: " + ex.getMessage());
            }
        });
    }

    public void update(@NotNull StaffNote note) {
        plugin.tasks().async(() -> {
            try {
                dao.update(note);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to update staff note: " + ex.getMessage());
            }
        });
    }

    public void delete(@NotNull UUID id) {
        plugin.tasks().async(() -> {
            try {
                dao.delete(id);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to delete staff note: " + ex.getMessage());
            }
        });
    }

    /**
     * The notes for target, or an empty list if the lookup throws, are passed to callback through
     * supplyThenSync. Callers cannot tell a failure from a player with no notes.
     */
    public void notesFor(@NotNull UUID target, @NotNull Consumer<List<StaffNote>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findByTarget(target);
            } catch (Exception ex) {
                plugin.debug("Failed to load notes: " + ex.getMessage());
                return List.<StaffNote>of();
            }
        }, callback);
    }
}
