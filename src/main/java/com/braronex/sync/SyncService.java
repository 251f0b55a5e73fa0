/*
 * Exchanges events between servers through a shared database via SyncDao. start reads the config
 * and refuses to run without a ready datastore or on SQLite. Otherwise it schedules async poll and
 * prune timers. publish appends rows tagged with this server's id. poll reads rows from a time
 * cursor minus a safety lag, passing this server's id, skips ids already delivered using a bounded
 * seen set, and hands each new event to the handler registered for its type string. The cursor,
 * seen set and handler map are shared between scheduler threads and callers. shutdown cancels both
 * timers.
 */
package com.braronex.sync;

import com.braronex.BraroNexPlugin;
import com.braronex.database.SqlDialect;
import com.braronex.storage.SyncDao;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.NotNull;

/** Polls and publishes cross-server sync events for a shared-database deployment. */
public final class SyncService {

    /**
     * Upper bound on remembered event ids. Once it is exceeded, the id inserted earliest is
     * evicted.
     */
    private static final int SEEN_CAPACITY = 4096;

    private final BraroNexPlugin plugin;
    private final SyncDao dao;
    /**
     * Keyed by plain string id, so enum types and custom ids share one table. Registering the same
     * id again replaces the earlier handler.
     */
    private final Map<String, SyncHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Epoch milliseconds. start sets it to the current time, so the first poll reads from that
     * moment minus the lag. For example, a start at T with a lag of 2000 reads from T-2000.
     */
    private final AtomicLong timeCursor = new AtomicLong(0L);
    /**
     * LinkedHashSet keeps insertion order, so the iterator's first element is the oldest id, which
     * markSeen uses for eviction.
     */
    private final Set<Long> seen = Collections.synchronizedSet(new LinkedHashSet<>());

    /**
     * Volatile because poll and publish read it from scheduler threads while start writes it.
     */
    private volatile boolean enabled;
    private String serverId = "server";
    /**
     * A value of -1 means no task is scheduled, and shutdown checks this before cancelling.
     */
    private int pollTaskId = -1;
    private int pruneTaskId = -1;

    public SyncService(@NotNull BraroNexPlugin plugin, @NotNull SyncDao dao) {
        this.plugin = plugin;
        this.dao = dao;
    }

    // ----- registration ---------------------------------------------------

    public void register(@NotNull SyncType type, @NotNull SyncHandler handler) {
        handlers.put(type.id(), handler);
    }

    public void register(@NotNull String typeId, @NotNull SyncHandler handler) {
        handlers.put(typeId, handler);
    }

    // ----- lifecycle ------------------------------------------------------

    public void start() {
        FileConfiguration config = plugin.configManager().main();
        // Sync is off unless configured. In that case no timers are scheduled and publish returns
        // at once.
        this.enabled = config.getBoolean("sync.enabled", false);
        if (!enabled) {
            return;
        }
        // The server id is read only when sync is enabled. Otherwise it stays "server".
        this.serverId = config.getString("sync.server-id", "server");
        if (!plugin.isDatabaseReady()) {
            plugin.getLogger().warning("Cross-server sync is enabled but no datastore is available; disabling sync.");
            this.enabled = false;
            return;
        }
        if (plugin.databaseManager().database().dialect() == SqlDialect.SQLITE) {
            plugin.getLogger().warning("Cross-server sync requires a shared MySQL/MariaDB datastore; it has no effect on SQLite and has been disabled. Configure database.yml for MySQL to use sync.");
            this.enabled = false;
            return;
        }

        // The interval is clamped to at least 20 ticks. A configured 5 becomes 20, and a missing
        // key gives 40.
        long intervalTicks = Math.max(20L, config.getLong("sync.poll-interval-ticks", 40L));
        timeCursor.set(System.currentTimeMillis());

        // Both the initial delay and the repeat period equal the poll interval.
        pollTaskId = plugin.tasks().asyncTimer(this::poll, intervalTicks, intervalTicks);
        // Periodically prune old exchange rows.
        pruneTaskId = plugin.tasks().asyncTimer(this::prune, 1200L, 72000L);
        plugin.getLogger().info("Cross-server sync enabled (server-id: " + serverId + ").");
    }

    // ----- poll / prune ---------------------------------------------------

    private void poll() {
        if (!enabled) {
            return;
        }
        try {
            FileConfiguration config = plugin.configManager().main();
            // Read on every poll. A batch size below 1 is raised to 1, and a negative lag to 0.
            int batch = Math.max(1, config.getInt("sync.max-batch", 100));
            long lagMillis = Math.max(0L, config.getLong("sync.safety-lag-millis", 2000L));

            // Trace: with a cursor of 10,000 and a lag of 2000, the query starts at 8000. Rows
            // already delivered in that window are filtered out by markSeen. The result is clamped
            // at 0.
            long from = Math.max(0L, timeCursor.get() - lagMillis);
            List<SyncEvent> events = dao.pollSince(from, serverId, batch);

            // Starting from the current cursor keeps the cursor from ever moving backwards.
            long maxSeen = timeCursor.get();
            for (SyncEvent event : events) {
                // Every returned row advances maxSeen, but only ids not seen before are
                // dispatched.
                if (markSeen(event.id())) {
                    dispatch(event);
                }
                maxSeen = Math.max(maxSeen, event.createdAt());
            }
            // A full batch: start the next poll at its last row, past the lag window it would re-read.
            if (events.size() >= batch) {
                // Trace: with a batch of 100 and a last row at createdAt 50,000 with a lag of
                // 2000, maxSeen becomes at least 52,000. The next poll then starts from 50,000.
                maxSeen = Math.max(maxSeen, events.get(events.size() - 1).createdAt() + lagMillis);
            }
            // Advance to the newest row actually delivered by the database so rows
            // timestamped ahead of this server's clock are never skipped.
            timeCursor.set(Math.max(timeCursor.get(), maxSeen));
        } catch (Exception ex) {
            // If the query fails, the cursor is not moved, so the next poll asks for the same
            // window again. The failure is logged only at debug level.
            plugin.debug("Sync poll failed: " + ex.getMessage());
        }
    }

    /** Tracks seen event ids so clock drift can safely re-read a lag window. */
    private boolean markSeen(long id) {
        // Locking the synchronized set's own monitor makes the add and the eviction one atomic
        // step for concurrent callers.
        synchronized (seen) {
            if (!seen.add(id)) {
                return false;
            }
            // Only one id is evicted per insert. For example, adding the 4097th id removes the
            // first one inserted.
            if (seen.size() > SEEN_CAPACITY) {
                Iterator<Long> iterator = seen.iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
            }
            return true;
        }
    }

    private void dispatch(@NotNull SyncEvent event) {
        SyncHandler handler = handlers.get(event.type());
        // An event type with no handler is dropped, although its id still counts as seen.
        if (handler == null) {
            plugin.debug("No sync handler registered for type '" + event.type() + "'.");
            return;
        }
        // A handler exception is logged as a warning so that the remaining events in the batch
        // still get dispatched.
        try {
            handler.handle(event);
        } catch (Exception ex) {
            plugin.getLogger().warning("Sync handler for '" + event.type() + "' failed: " + ex.getMessage());
        }
    }

    private void prune() {
        try {
            // Retention is at least 1 hour, with a default of 24.
            int retentionHours = Math.max(1, plugin.configManager().main().getInt("sync.retention-hours", 24));
            // The long literals keep the product from overflowing an int. For example, 24 hours
            // gives 86,400,000 ms before the cutoff.
            long cutoff = System.currentTimeMillis() - retentionHours * 60L * 60L * 1000L;
            dao.deleteOlderThan(cutoff);
        } catch (Exception ex) {
            plugin.debug("Sync prune failed: " + ex.getMessage());
        }
    }

    // ----- publishing -----------------------------------------------------

    /** Publishes an event asynchronously. Safe from any thread. */
    public void publish(@NotNull SyncType type, @NotNull String payload) {
        publish(type.id(), payload);
    }

    public void publish(@NotNull String typeId, @NotNull String payload) {
        // When sync is disabled, the event is discarded here and nothing is queued.
        if (!enabled) {
            return;
        }
        // The database write happens off the caller's thread. A failed append is logged and not
        // retried.
        plugin.tasks().async(() -> {
            try {
                dao.append(serverId, typeId, payload);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to publish sync event '" + typeId + "': " + ex.getMessage());
            }
        });
    }

    // ----- accessors ------------------------------------------------------

    public boolean isEnabled() {
        return enabled;
    }

    public @NotNull String serverId() {
        return serverId;
    }

    /**
     * The ids are reset to -1 after cancelling, so a second call cancels nothing.
     */
    public void shutdown() {
        if (pollTaskId != -1) {
            plugin.tasks().cancel(pollTaskId);
            pollTaskId = -1;
        }
        if (pruneTaskId != -1) {
            plugin.tasks().cancel(pruneTaskId);
            pruneTaskId = -1;
        }
    }
}
