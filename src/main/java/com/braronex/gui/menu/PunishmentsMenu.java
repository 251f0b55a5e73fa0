/*
 * Shows up to the most recent punishments in a local cache, with type, reason, staff, issue time,
 * expiry and status for each. open shows the menu first and then calls load, whose callback
 * replaces the cache and calls refresh, so the first render can be empty until the results arrive.
 * A shift-click on an active mute or ban, by a player with the manage permission, revokes it
 * through the service and updates the cached entry so its status changes without reloading.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.model.Punishment;
import com.braronex.model.PunishmentType;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Staff-facing punishment ledger of recent entries. Shift-click lifts an active
 * mute or ban. Each entry shows its current status.
 */
public final class PunishmentsMenu extends PaginatedMenu<Punishment> {

    /**
     * Holds the last list received from recent and is edited in place on revoke; items hands out
     * copies of it.
     */
    private final List<Punishment> cache = new ArrayList<>();

    public PunishmentsMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Punishments");
    }

    @Override
    public void open(@NotNull Player player) {
        super.open(player);
        // load runs after super.open, so the screen appears at once and fills in when the callback
        // calls refresh.
        load();
    }

    private void load() {
        // With no punishment service the cache stays empty and no entries are shown.
        if (plugin.punishmentService() == null) return;
        plugin.punishmentService().recent(200, list -> {
            // The cache is cleared before the new list is added, so a repeated load replaces the
            // entries instead of appending to them.
            cache.clear();
            cache.addAll(list);
            refresh();
        });
    }

    @Override
    protected @NotNull List<Punishment> items() {
        // Returns a copy, so paging works on a fixed snapshot even if the cache changes later.
        return List.copyOf(cache);
    }

    @Override
    protected @NotNull Button renderItem(@NotNull Punishment punishment) {
        // The switch expression has no default, so adding a PunishmentType constant stops this
        // compiling until it is given a material.
        Material material = switch (punishment.type()) {
            case BAN -> Material.BARRIER;
            case MUTE -> Material.BOOK;
            case KICK -> Material.IRON_DOOR;
            case WARN -> Material.YELLOW_BANNER;
            case BLACKLIST -> Material.BEDROCK;
        };
        // Status is ACTIVE first, then REVOKED when revokedBy is set, otherwise EXPIRED.
        String status = punishment.isCurrentlyActive() ? "<green>ACTIVE"
                : punishment.revokedBy() != null ? "<gray>REVOKED" : "<dark_gray>EXPIRED";
        // Permanent entries skip date formatting; every other entry shows its expiresAt in the
        // given pattern.
        String expiry = punishment.isPermanent() ? "Permanent" : TimeUtil.formatDate(punishment.expiresAt(), "yyyy-MM-dd HH:mm");

        ItemStack icon = ItemBuilder.of(material)
                .name("<red>" + punishment.type() + " <gray>— <white>" + punishment.targetName())
                .lore(
                        "<gray>Reason: <white>" + punishment.reason(),
                        "<gray>Staff: <white>" + punishment.staffName(),
                        "<gray>Issued: <white>" + TimeUtil.formatSince(punishment.createdAt()),
                        "<gray>Expires: <white>" + expiry,
                        "<gray>Status: " + status,
                        punishment.isCurrentlyActive() && (punishment.type() == PunishmentType.MUTE || punishment.type() == PunishmentType.BAN)
                                ? "\n<red>Shift-click to revoke" : ""
                ).build();

        return Button.of(icon, ctx -> {
            // Every condition must hold, so a plain click or a click on an inactive, kick, warn or
            // blacklist entry does nothing.
            if (ctx.isShift() && punishment.isCurrentlyActive() && ctx.player().hasPermission("braronex.punishments.manage")
                    && (punishment.type() == PunishmentType.MUTE || punishment.type() == PunishmentType.BAN)) {
                plugin.punishmentService().revoke(punishment.target(), punishment.type(), ctx.player().getUniqueId());
                plugin.messageService().send(ctx.player(), "punishment.revoked", "target", punishment.targetName());
                // Only the entry with the same id is swapped for its asRevoked copy, and refresh
                // redraws it without a second recent query.
                cache.replaceAll(p -> p.id() == punishment.id() ? p.asRevoked(ctx.player().getUniqueId()) : p);
                refresh();
            }
        });
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DashboardMenu(plugin).open(viewer);
    }
}
