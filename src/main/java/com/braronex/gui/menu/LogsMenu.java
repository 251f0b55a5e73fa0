/*
 * Paginated log browser with a category filter and a file export. open() shows the menu and then
 * queries the log service. The callback replaces the cache and refreshes, and items() pages over a
 * copy of that cache. The hopper button cycles the filter and reloads. The export button, shown
 * only to holders of braronex.logs.export, writes the cached entries to a text file off the main
 * thread and reports back through a sync task.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.model.LogCategory;
import com.braronex.model.LogEntry;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Filterable, paginated log view with export. */
public final class LogsMenu extends PaginatedMenu<LogEntry> {

    /**
     * Null means no category filter. The title then has no suffix, and the filter button reads
     * "All".
     */
    @Nullable private LogCategory filter;
    private final List<LogEntry> cache = new ArrayList<>();

    public LogsMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Logs" + (filter == null ? "" : " <gray>— " + filter));
    }

    @Override
    public void open(@NotNull Player player) {
        super.open(player);
        load();
    }

    private void load() {
        if (plugin.logService() == null) return;
        // The current filter, or null for all categories, is passed as the category argument. Each
        // load's callback replaces whatever the previous load stored.
        plugin.logService().query(filter, null, 0L, 200, list -> {
            cache.clear();
            cache.addAll(list);
            refresh();
        });
    }

    @Override
    protected @NotNull List<LogEntry> items() {
        // A copy is returned so page rendering works on a fixed list even if a reload refills the
        // cache.
        return List.copyOf(cache);
    }

    @Override
    protected @NotNull Button renderItem(@NotNull LogEntry entry) {
        // The switch has no default, so it must name every LogCategory constant. A new constant
        // without a case here stops compilation.
        Material material = switch (entry.category()) {
            case COMMAND -> Material.COMMAND_BLOCK;
            case JOIN -> Material.LIME_DYE;
            case QUIT -> Material.GRAY_DYE;
            case PUNISHMENT -> Material.IRON_AXE;
            case ECONOMY -> Material.GOLD_NUGGET;
            case TELEPORT -> Material.ENDER_PEARL;
            case STAFF -> Material.SHIELD;
            case DEATH -> Material.SKELETON_SKULL;
            case INVENTORY, ROLLBACK -> Material.CHEST;
        };
        ItemStack icon = ItemBuilder.of(material)
            .name("<white>" + entry.category() + " <dark_gray>· <gray>" + entry.actorName())
            .lore("<gray>" + entry.message(), "",
                "<dark_gray>" + TimeUtil.formatDate(entry.timestamp(), "yyyy-MM-dd HH:mm:ss"))
            .build();
        return Button.display(icon);
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        super.redraw(viewer);
        set(52, Button.of(ItemBuilder.of(Material.HOPPER)
            .name("<aqua>Filter: <white>" + (filter == null ? "All" : filter.name()))
            .lore("<dark_gray>Click to cycle category").build(), ctx -> {
            // The filter changes immediately, but the list and button label change only when the
            // reload's callback refreshes.
            filter = nextFilter();
            load();
        }));
        if (viewer.hasPermission("braronex.logs.export")) {
            set(46, Button.of(ItemBuilder.of(Material.WRITABLE_BOOK)
                .name("<green>Export").lore("<dark_gray>Write current view to a file").build(),
                ctx -> export(ctx.player())));
        }
    }

    /**
     * Cycles All, then each constant in declaration order, then All again. When the filter is at
     * the last ordinal, next equals values.length and null is returned.
     */
    private @Nullable LogCategory nextFilter() {
        LogCategory[] values = LogCategory.values();
        if (filter == null) return values[0];
        int next = filter.ordinal() + 1;
        return next >= values.length ? null : values[next];
    }

    private void export(@NotNull Player player) {
        // The snapshot is taken before going async, so the file holds exactly the entries cached
        // at click time even if a reload refills the cache meanwhile.
        List<LogEntry> snapshot = List.copyOf(cache);
        plugin.tasks().async(() -> {
            try {
                Path dir = plugin.getDataFolder().toPath().resolve("exports");
                // createDirectories does nothing when the "exports" folder already exists.
                Files.createDirectories(dir);
                // The file name carries the time to the second. writeString without options
                // creates or truncates the file, so two exports in the same second target the same
                // file.
                Path file = dir.resolve("logs-export-"
                    + TimeUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd-HHmmss") + ".txt");
                StringBuilder sb = new StringBuilder();
                for (LogEntry e : snapshot) {
                    sb.append(TimeUtil.formatDate(e.timestamp(), "yyyy-MM-dd HH:mm:ss"))
                      .append(" [").append(e.category()).append("] ")
                      .append(e.actorName()).append(": ").append(e.message()).append('\n');
                }
                Files.writeString(file, sb.toString());
                // Both the success message and the failure message go through a sync task. The
                // failure message covers any exception from directory creation, formatting or
                // writing.
                plugin.tasks().sync(() -> plugin.messageService().raw(player,
                    "<green>Exported " + snapshot.size() + " entries to <white>" + file.getFileName()));
            } catch (Exception ex) {
                plugin.tasks().sync(() -> plugin.messageService().raw(player,
                    "<red>Export failed: " + ex.getMessage()));
            }
        });
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DashboardMenu(plugin).open(viewer);
    }
}
