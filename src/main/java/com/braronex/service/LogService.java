/*
 * Collects audit entries in a concurrent queue and writes them to the database in chunks of at
 * most maxBatch. start() must be called to schedule flush() on a repeating async timer, and log()
 * only enqueues after checking the global and per-category switches. shutdown() cancels the timer
 * and drains what is left. query() reads entries back through the DAO and hands them to a
 * callback.
 */
package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.model.LogCategory;
import com.braronex.model.LogEntry;
import com.braronex.storage.LogDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Buffers audit entries in memory and flushes them to the database in batches on a repeating async task.
 */
public final class LogService {
    private final BraroNexPlugin plugin;
    private final LogDao dao;
    private final Queue<LogEntry> buffer = new ConcurrentLinkedQueue<>();
    /**
     * Read once at construction with a minimum of 1, so a config reload does not change it.
     */
    private final int maxBatch;
    /**
     * A value of -1 means no timer is scheduled.
     */
    private int flushTaskId = -1;

    public LogService(@NotNull BraroNexPlugin plugin, @NotNull LogDao dao) {
        this.plugin = plugin;
        this.dao = dao;
        this.maxBatch = Math.max(1, plugin.configManager().main().getInt("logging.max-batch", 200));
    }

    public void start() {
        // The interval is in server ticks, with a floor of 20.
        long interval = Math.max(20L, plugin.configManager().main().getLong("logging.flush-interval-ticks", 100L));
        flushTaskId = plugin.tasks().asyncTimer(this::flush, interval, interval);
    }

    /** Queues an entry; no-op when logging is disabled for its category. */
    public void log(@NotNull LogEntry entry) {
        if (!plugin.configManager().main().getBoolean("logging.enabled", true)) return;
        if (!plugin.configManager().main().getBoolean("logging.categories." + entry.category().name().toLowerCase(), true)) return;
        buffer.add(entry);
    }

    public void log(@NotNull LogCategory category, @Nullable Player actor, @Nullable UUID target, @NotNull String message) {
        UUID actorId = actor == null ? null : actor.getUniqueId();
        String actorName = actor == null ? "CONSOLE" : actor.getName();
        // A null actor is recorded with no id and the name CONSOLE, and the timestamp is taken at
        // call time.
        log(new LogEntry(0L, category, actorId, actorName, target, message, System.currentTimeMillis()));
    }

    /** Flushes up to one batch of buffered entries to the database. */
    public void flush() {
        // Does nothing while the database is not ready, so entries stay queued for a later run.
        if (buffer.isEmpty() || !plugin.databaseManager().isReady()) return;
        List<LogEntry> batch = new ArrayList<>(maxBatch);
        LogEntry entry;
        while (batch.size() < maxBatch && (entry = buffer.poll()) != null) {
            batch.add(entry);
        }
        try {
            dao.insertBatch(batch);
        } catch (Exception ex) {
            // Re-queue on failure so transient DB hiccups do not lose audit data.
            buffer.addAll(batch);
            plugin.debug("Log flush failed, re-queued " + batch.size() + " entries: " + ex.getMessage());
        }
    }

    public void query(@Nullable LogCategory category, @Nullable UUID actor, long since, int limit,
                      @NotNull Consumer<List<LogEntry>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.query(category, actor, since, limit);
            } catch (Exception ex) {
                plugin.debug("Log query failed: " + ex.getMessage());
                return List.<LogEntry>of();
            }
        }, callback);
    }

    public void shutdown() {
        if (flushTaskId != -1) {
            plugin.tasks().cancel(flushTaskId);
            flushTaskId = -1;
        }
        // Calls flush() once per maxBatch entries counted at the start; for example, 450 entries
        // with maxBatch 200 gives three calls. The count is fixed up front, so entries re-queued
        // after a failed flush cannot keep the loop running.
        for (int left = buffer.size(); left > 0; left -= maxBatch) {
            flush();
        }
    }
}
