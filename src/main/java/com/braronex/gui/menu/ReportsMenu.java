/*
 * Shows player reports of one status at a time, page by page, and lets staff claim a report, close
 * it or teleport to its target. The chosen status lives in filter. load() asks the report service
 * for matching reports and, in its callback, replaces cache and calls refresh(); items() hands the
 * pager a copy of cache. open() and the filter button both go through load(), and claim and close
 * pass load as their callback, so the list is fetched again after either action.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.model.Report;
import com.braronex.model.ReportStatus;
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
 * Browse and action in-game player reports, filterable by status.
 */
public final class ReportsMenu extends PaginatedMenu<Report> {

    /**
     * Starts on PENDING; the filter button cycles it, and each change is followed by load().
     */
    private ReportStatus filter = ReportStatus.PENDING;
    /**
     * Filled only inside the byStatus callback; it stays empty if no report service exists.
     */
    private final List<Report> cache = new ArrayList<>();

    public ReportsMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Reports <gray>— " + capitalise(filter.name()));
    }

    @Override
    public void open(@NotNull Player player) {
        super.open(player);
        // Loads after the base open, so the menu first shows the current cache and the fetched
        // reports are drawn when the callback calls refresh().
        load();
    }

    private void load() {
        if (plugin.reportService() == null) return;
        plugin.reportService().byStatus(filter, reports -> {
            cache.clear();
            cache.addAll(reports);
            refresh();
        });
    }

    @Override
    protected @NotNull List<Report> items() {
        // A copy, so a later clear() and addAll() in load() do not change the list the pager is
        // working through.
        return List.copyOf(cache);
    }

    @Override
    protected @NotNull Button renderItem(@NotNull Report report) {
        ItemStack icon = ItemBuilder.of(Material.BOOK)
                .name("<gold>" + report.reporterName() + " <gray>→ <red>" + report.targetName())
                .lore("<gray>Reason: <white>" + report.reason(),
                      "<gray>When: <white>" + TimeUtil.formatSince(report.createdAt()),
                      "<gray>Status: <white>" + capitalise(report.status().name()),
                      report.assignedName() == null ? "<gray>Unclaimed" : "<gray>Claimed by: <white>" + report.assignedName(),
                      "",
                      "<yellow>Left-click: claim   <red>Right-click: close",
                      "<aqua>Shift-left: teleport to target")
                .build();

        return Button.of(icon, ctx -> {
            var staff = ctx.player();
            // Checked before the plain left-click case and always returns, so a shift-left never
            // claims, even when the teleport permission is missing.
            if (ctx.isShift() && ctx.isLeft()) {
                if (!staff.hasPermission("braronex.player.teleport")) return;
                Player target = plugin.getServer().getPlayer(report.target());
                if (target != null) {
                    staff.teleport(target.getLocation());
                    plugin.messageService().send(staff, "player.teleported", "target", target.getName());
                } else {
                    plugin.messageService().raw(staff, "<red>Target is offline.");
                }
                return;
            }
            if (ctx.isLeft() && staff.hasPermission("braronex.reports.claim")) {
                plugin.reportService().claim(report, staff.getUniqueId(), staff.getName(), this::load);
                plugin.messageService().send(staff, "reports.claimed");
            } else if (ctx.isRight() && staff.hasPermission("braronex.reports.close")) {
                plugin.reportService().close(report, this::load);
                plugin.messageService().send(staff, "reports.closed");
            }
        });
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        super.redraw(viewer);
        // Status filter cycle button.
        set(52, Button.of(ItemBuilder.of(Material.HOPPER)
                .name("<aqua>Filter: <white>" + capitalise(filter.name()))
                .lore("<dark_gray>Click to cycle status").build(), ctx -> {
            // An exhaustive switch expression: PENDING goes to CLAIMED, CLAIMED to CLOSED and
            // CLOSED back to PENDING. Adding a ReportStatus constant without a case here would not
            // compile.
            filter = switch (filter) {
                case PENDING -> ReportStatus.CLAIMED;
                case CLAIMED -> ReportStatus.CLOSED;
                case CLOSED -> ReportStatus.PENDING;
            };
            load();
        }));
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DashboardMenu(plugin).open(viewer);
    }

    /**
     * Keeps the first character as it is and lower-cases the rest, so "CLAIMED" becomes "Claimed".
     */
    private static String capitalise(@NotNull String input) {
        return input.charAt(0) + input.substring(1).toLowerCase();
    }
}
