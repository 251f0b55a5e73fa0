/*
 * Lists up to 50 inventory snapshots of one player and lets staff restore any that have not been
 * restored yet, with a shift-click. load() asks the snapshot service for the history and, in its
 * callback, replaces cache and calls refresh(); items() gives the pager a copy. A restore reports
 * success or failure to the clicker and writes a ROLLBACK log entry on success when a log service
 * exists. Either way it reloads the list, so restored entries turn grey.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.model.InventorySnapshot;
import com.braronex.model.LogCategory;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Lists the inventory snapshots captured for a player and lets staff restore
 * any that have not been restored yet.
 */
public final class SnapshotHistoryMenu extends PaginatedMenu<InventorySnapshot> {

    /**
     * The cap on how many snapshots load() requests from the service.
     */
    private static final int HISTORY_LIMIT = 50;
    private final UUID targetId;
    private final String targetName;
    private final List<InventorySnapshot> cache = new ArrayList<>();

    public SnapshotHistoryMenu(@NotNull BraroNexPlugin plugin, @NotNull UUID targetId, @NotNull String targetName) {
        super(plugin);
        this.targetId = targetId;
        this.targetName = targetName;
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Snapshots: <white>" + targetName);
    }

    @Override
    public void open(@NotNull Player player) {
        super.open(player);
        // Fetches after the base open; until the callback runs, the menu shows whatever cache
        // holds.
        load();
    }

    private void load() {
        if (plugin.snapshotService() == null) return;
        plugin.snapshotService().history(targetId, HISTORY_LIMIT, snapshots -> {
            cache.clear();
            cache.addAll(snapshots);
            refresh();
        });
    }

    @Override
    protected @NotNull List<InventorySnapshot> items() {
        return List.copyOf(cache);
    }

    @Override
    protected @NotNull Button renderItem(@NotNull InventorySnapshot snapshot) {
        // A restored snapshot gets a grey shulker box with no glow and no restore hint; an
        // unrestored one gets a glowing chest.
        boolean restored = snapshot.restored();
        ItemStack icon = ItemBuilder.of(restored ? Material.GRAY_SHULKER_BOX : Material.CHEST)
                .name((restored ? "<gray>" : "<green>") + snapshot.reason())
                .lore("<gray>Captured by: <white>" + snapshot.staffName(),
                      "<gray>When: <white>" + TimeUtil.formatSince(snapshot.createdAt()),
                      "",
                      restored ? "<dark_gray>Already restored" : "<yellow>Shift-click to restore into " + snapshot.targetName())
                .glow(!restored)
                .build();

        return Button.of(icon, ctx -> {
            // Plain clicks, and clicks from players without braronex.player.snapshots, do nothing.
            if (!ctx.isShift() || !ctx.player().hasPermission("braronex.player.snapshots")) return;
            // Uses the restored flag from the loaded snapshot, so an entry already marked restored
            // gets a message instead of a service call.
            if (snapshot.restored()) {
                plugin.messageService().send(ctx.player(), "snapshot.already-restored");
                return;
            }
            plugin.snapshotService().restore(snapshot.id(), ctx.player(), ok -> {
                if (ok) {
                    plugin.messageService().send(ctx.player(), "snapshot.restored", "target", snapshot.targetName());
                    if (plugin.logService() != null) {
                        plugin.logService().log(LogCategory.ROLLBACK, ctx.player(), targetId,
                                ctx.player().getName() + " restored an inventory snapshot for " + snapshot.targetName());
                    }
                } else {
                    plugin.messageService().send(ctx.player(), "snapshot.restore-failed");
                }
                // Runs after both outcomes so the list, and each entry's restored state, are
                // fetched again.
                load();
            });
        });
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        // Back leads to the inspector for the same target player.
        new PlayerInspectorMenu(plugin, targetId).open(viewer);
    }
}
