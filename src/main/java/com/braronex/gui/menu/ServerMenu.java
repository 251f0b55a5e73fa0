/*
 * Draws a live server status panel: background panes first, then one display item each for TPS,
 * tick time, memory, CPU, players, worlds, chunks, entities, plugins and server software, plus a
 * back button to the dashboard. Every redraw reads fresh figures from the metrics service and the
 * server. refreshIntervalTicks() sets how often the base menu repeats that redraw.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.Menu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Read-mostly server dashboard showing live TPS, MSPT, memory, and world stats.
 * Refreshes automatically at a configurable interval.
 */
public final class ServerMenu extends Menu {

    public ServerMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin, 6);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Server Dashboard");
    }

    @Override
    protected int refreshIntervalTicks() {
        // Read from server-dashboard.refresh-ticks each time it is asked for, with a default of 40
        // ticks, which is two seconds at the normal 20 ticks per second.
        return plugin.configManager().main().getInt("server-dashboard.refresh-ticks", 40);
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        // Runs first so that the stat items and back button placed afterwards take their slots
        // over the background.
        fill(Material.BLACK_STAINED_GLASS_PANE);
        var metrics = plugin.serverMetricsService();

        // The array may hold fewer than three averages. Each missing one shows as 20.0 and each
        // value is capped at 20, so {20.3, 19.8} displays 20.0, 19.8 and 20.0.
        double[] tps = metrics.tps();
        stat(10, Material.CLOCK, "<green>TPS", List.of(
                "<gray>1m: " + metrics.colouredTps(tps.length > 0 ? Math.min(20.0, tps[0]) : 20.0),
                "<gray>5m: " + metrics.colouredTps(tps.length > 1 ? Math.min(20.0, tps[1]) : 20.0),
                "<gray>15m: " + metrics.colouredTps(tps.length > 2 ? Math.min(20.0, tps[2]) : 20.0)));

        // Printed with two decimals, so 7.5 becomes "7.50ms".
        stat(11, Material.REPEATER, "<yellow>MSPT", List.of(
                "<gray>Avg tick: <white>" + String.format("%.2f", metrics.mspt()) + "ms"));

        stat(12, Material.REDSTONE, "<red>Memory", List.of(
                "<gray>Used: <white>" + metrics.usedMemoryMb() + " MB",
                "<gray>Allocated: <white>" + metrics.allocatedMemoryMb() + " MB",
                "<gray>Max: <white>" + metrics.maxMemoryMb() + " MB"));

        // A negative system load shows as "n/a"; otherwise it is printed with two decimals.
        stat(13, Material.COMPARATOR, "<gold>CPU", List.of(
                "<gray>Load avg: <white>" + (metrics.systemLoad() < 0 ? "n/a" : String.format("%.2f", metrics.systemLoad())),
                "<gray>Cores: <white>" + metrics.availableProcessors(),
                "<gray>Threads: <white>" + metrics.threadCount()));

        stat(14, Material.PLAYER_HEAD, "<aqua>Players", List.of(
                "<gray>Online: <white>" + plugin.getServer().getOnlinePlayers().size(),
                "<gray>Max: <white>" + plugin.getServer().getMaxPlayers()));

        stat(19, Material.GRASS_BLOCK, "<green>Worlds", List.of(
                "<gray>Loaded: <white>" + plugin.getServer().getWorlds().size()));

        stat(20, Material.BRICKS, "<white>Chunks", List.of(
                "<gray>Loaded: <white>" + metrics.totalLoadedChunks()));

        stat(21, Material.ZOMBIE_HEAD, "<red>Entities", List.of(
                "<gray>Total: <white>" + metrics.totalEntities(),
                "<gray>Tile entities: <white>" + metrics.totalTileEntities()));

        stat(22, Material.COMMAND_BLOCK, "<blue>Plugins", List.of(
                "<gray>Loaded: <white>" + plugin.getServer().getPluginManager().getPlugins().length));

        stat(23, Material.PAPER, "<gray>Software", List.of(
                "<gray>" + plugin.getServer().getName() + " <white>" + plugin.getServer().getMinecraftVersion()));

        set(49, Button.of(ItemBuilder.of(Material.ARROW).name("<red>Back").build(),
                ctx -> new DashboardMenu(plugin).open(ctx.player())));
    }

    /**
     * Wraps the item with Button.display instead of Button.of, so no click action is attached to
     * any stat slot here.
     */
    private void stat(int slot, @NotNull Material material, @NotNull String name, @NotNull List<String> lore) {
        set(slot, Button.display(ItemBuilder.of(material).name(name).lore(lore).build()));
    }
}
