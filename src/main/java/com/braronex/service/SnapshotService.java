/*
 * Captures a player's inventory and armor as Base64 strings into an InventorySnapshot, persists it
 * through SnapshotDao, and later reads snapshots back to overwrite a player's inventory. Database
 * calls are wrapped in plugin.tasks() jobs (async, or supplyThenSync, where a second lambda
 * consumes the loaded value), while inventory reads happen before those jobs are scheduled.
 * restore applies a snapshot at once to an online target, or flags it with markPendingRestore so
 * that applyPendingRestore can apply it when that player next joins; both paths then call
 * markRestored. pruneExpired deletes snapshots older than a configured number of days.
 */
package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.model.InventorySnapshot;
import com.braronex.model.LogCategory;
import com.braronex.storage.SnapshotDao;
import com.braronex.util.InventorySerialization;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;

/** Captures and restores {@link InventorySnapshot}s. */
public final class SnapshotService {

    private final BraroNexPlugin plugin;
    private final SnapshotDao dao;

    public SnapshotService(@NotNull BraroNexPlugin plugin, @NotNull SnapshotDao dao) {
        this.plugin = plugin;
        this.dao = dao;
    }

    /** Snapshots the target's current inventory and persists it asynchronously. */
    public void capture(@NotNull Player target, @NotNull Player staff, @NotNull String reason) {
        // The inventory is read and both arrays are encoded before the insert job is scheduled, so
        // the stored snapshot reflects the inventory at the moment capture is called.
        final PlayerInventory inventory = target.getInventory();
        final String contents = InventorySerialization.toBase64(inventory.getContents());
        final String armor = InventorySerialization.toBase64(inventory.getArmorContents());
        // The id is given as 0L, the restored flag starts false, and the timestamp comes from the
        // system clock at capture time.
        final InventorySnapshot snapshot = new InventorySnapshot(
                0L, target.getUniqueId(), target.getName(),
                staff.getUniqueId(), staff.getName(), reason,
                contents, armor, false, System.currentTimeMillis());
        // An insert failure is only logged as a warning and is not rethrown, so the caller gets no
        // signal that the snapshot was lost.
        plugin.tasks().async(() -> {
            try {
                dao.insert(snapshot);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to persist inventory snapshot: " + ex.getMessage());
            }
        });
    }

    /**
     * Loads up to limit snapshots for one target via findByTarget. On any exception, a debug line
     * is written and an empty list is passed on, so the callback cannot tell a failed lookup from
     * an empty history.
     */
    public void history(@NotNull UUID target, int limit, @NotNull Consumer<List<InventorySnapshot>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findByTarget(target, limit);
            } catch (Exception ex) {
                plugin.debug("Failed to load snapshots for " + target + ": " + ex.getMessage());
                return List.of();
            }
        }, callback);
    }

    /**
     * Same pattern as history, but across all targets via findRecent, with an empty list on
     * failure.
     */
    public void recent(int limit, @NotNull Consumer<List<InventorySnapshot>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findRecent(limit);
            } catch (Exception ex) {
                plugin.debug("Failed to load recent snapshots: " + ex.getMessage());
                return List.of();
            }
        }, callback);
    }

    /**
     * Restores snapshot {@code id} onto its target. Offline targets get a pending restore applied
     * on their next join; the callback receives whether the restore happened immediately.
     */
    public void restore(long id, @NotNull Player staff, @NotNull Consumer<Boolean> result) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                // A lookup exception becomes null below, and the consumer treats that exactly like
                // a missing snapshot by reporting false.
                return dao.find(id);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to load snapshot " + id + ": " + ex.getMessage());
                return null;
            }
        }, snapshot -> {
            if (snapshot == null) {
                result.accept(false);
                return;
            }
            // getPlayer returns null when the target is not online, which switches to the
            // queued-restore branch.
            final Player target = plugin.getServer().getPlayer(snapshot.target());
            if (target == null) {
                // The pending flag is written inside a tasks().async job, and the staff member is
                // told the outcome through tasks().sync in both the success and the failure
                // branch.
                plugin.tasks().async(() -> {
                    try {
                        dao.markPendingRestore(id);
                        plugin.tasks().sync(() -> plugin.messageService().raw(staff,
                                "<yellow><white>" + snapshot.targetName()
                                        + "</white> is offline; snapshot #" + id
                                        + " will be restored automatically on their next join."));
                    } catch (Exception ex) {
                        plugin.getLogger().warning("Failed to queue pending restore: " + ex.getMessage());
                        plugin.tasks().sync(() -> plugin.messageService().raw(staff,
                                "<red>Failed to queue restore for <white>" + snapshot.targetName() + "</white>."));
                    }
                });
                // false is delivered right away, before markPendingRestore has finished, so here
                // it means "not applied now" rather than "failed".
                result.accept(false);
                return;
            }
            final ItemStack[] contents = InventorySerialization.fromBase64(snapshot.contents());
            final ItemStack[] armor = InventorySerialization.fromBase64(snapshot.armor());
            // The decoded arrays replace the inventory wholesale, and updateInventory then pushes
            // the changed slots to the client.
            target.getInventory().setContents(contents);
            target.getInventory().setArmorContents(armor);
            target.updateInventory();
            // result(true) is sent only after markRestored has been attempted, even when that
            // attempt throws, and it goes through tasks().sync.
            plugin.tasks().async(() -> {
                try {
                    dao.markRestored(id);
                } catch (Exception ex) {
                    plugin.debug("Failed to mark snapshot restored: " + ex.getMessage());
                }
                plugin.tasks().sync(() -> result.accept(true));
            });
            // Rollback logging is skipped when logService() returns null.
            if (plugin.logService() != null) {
                plugin.logService().log(LogCategory.ROLLBACK, staff, snapshot.target(),
                        staff.getName() + " restored inventory snapshot #" + id
                                + " to " + snapshot.targetName());
            }
        });
    }

    /** Applies a restore that was queued while the player was offline. No-op if none. */
    public void applyPendingRestore(@NotNull Player player) {
        final UUID uuid = player.getUniqueId();
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findPendingRestore(uuid);
            } catch (Exception ex) {
                plugin.debug("Pending-restore lookup failed for " + uuid + ": " + ex.getMessage());
                return null;
            }
        }, snapshot -> {
            // The player may have left between the lookup and this consumer. In that case nothing
            // is applied and markRestored is not called, so the snapshot remains pending.
            if (snapshot == null || !player.isOnline()) {
                return;
            }
            final ItemStack[] contents = InventorySerialization.fromBase64(snapshot.contents());
            final ItemStack[] armor = InventorySerialization.fromBase64(snapshot.armor());
            player.getInventory().setContents(contents);
            player.getInventory().setArmorContents(armor);
            player.updateInventory();
            plugin.tasks().async(() -> {
                try {
                    dao.markRestored(snapshot.id());
                } catch (Exception ex) {
                    plugin.debug("Failed to mark pending snapshot restored: " + ex.getMessage());
                }
            });
            if (plugin.logService() != null) {
                // The actor is null because no staff member is present when a queued restore is
                // applied on join.
                plugin.logService().log(LogCategory.ROLLBACK, null, uuid,
                        "Applied queued inventory snapshot #" + snapshot.id()
                                + " to " + snapshot.targetName() + " on join");
            }
            plugin.messageService().raw(player, "<gray>Your inventory was restored by staff.");
        });
    }

    /** Deletes snapshots older than the configured retention window. */
    public void pruneExpired() {
        // Retention defaults to 14 days and is clamped to at least 1, so a 0 or negative setting
        // cannot move the cutoff to the present moment.
        final int retentionDays = Math.max(1, plugin.configManager().main().getInt("rollback.retention-days", 14));
        // The 24L literal makes the product a long. For 14 days the window is 14 × 86,400,000 =
        // 1,209,600,000 ms before now.
        final long cutoff = System.currentTimeMillis() - retentionDays * 24L * 60L * 60L * 1000L;
        plugin.tasks().async(() -> {
            try {
                // deleteOlderThan returns how many rows it removed, and a debug line is written
                // only when that count is positive.
                final int removed = dao.deleteOlderThan(cutoff);
                if (removed > 0) {
                    plugin.debug("Pruned " + removed + " expired inventory snapshot(s).");
                }
            } catch (Exception ex) {
                plugin.debug("Snapshot prune failed: " + ex.getMessage());
            }
        });
    }
}
