/*
 * Shows five on/off switches backed by keys in the main config, buttons to reload everything and
 * to start a backup, a read-only database status, and a back button. Each switch writes the
 * flipped value into the config, saves config.yml and calls refresh() so it is redrawn from the
 * new value. Every action checks braronex.settings.edit when clicked, but the buttons are drawn
 * for any viewer.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.Menu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Displays key settings and allows toggling a handful of common options
 * (debug mode, notifications, logging) at runtime.
 */
public final class SettingsMenu extends Menu {

    public SettingsMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin, 6);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Settings");
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        fill(Material.BLACK_STAINED_GLASS_PANE);

        toggle(10, "notifications.enabled", Material.BELL, "Notifications");
        toggle(11, "logging.enabled", Material.WRITABLE_BOOK, "Logging");
        toggle(12, "economy.enabled", Material.GOLD_INGOT, "Economy Monitor");
        toggle(13, "player.show-ip", Material.NAME_TAG, "Show Player IPs");
        toggle(14, "debug", Material.REDSTONE_TORCH, "Debug Mode");

        set(29, Button.of(ItemBuilder.of(Material.LECTERN)
                .name("<green>Reload Configuration")
                .lore("<dark_gray>Reload all config files & modules").build(), ctx -> {
            if (!ctx.player().hasPermission("braronex.settings.edit")) return;
            plugin.reloadAll();
            plugin.messageService().send(ctx.player(), "general.reloaded");
            // Redraws after reloadAll so the switches show the values read back from the reloaded
            // files.
            refresh();
        }));

        set(31, Button.of(ItemBuilder.of(Material.CHEST)
                .name("<aqua>Run Backup")
                .lore("<dark_gray>Create a backup archive now").build(), ctx -> {
            if (!ctx.player().hasPermission("braronex.settings.edit")) return;
            plugin.backupService().runBackup();
            // The confirmation is sent right after runBackup() returns.
            plugin.messageService().raw(ctx.player(), "<green>Backup started.");
        }));

        set(33, Button.display(ItemBuilder.of(Material.PAPER)
                .name("<gray>Database")
                .lore("<gray>Type: <white>" + plugin.configManager().database().getString("type", "sqlite"),
                      "<gray>Status: " + (plugin.isDatabaseReady() ? "<green>connected" : "<red>offline")).build()));

        set(49, Button.of(ItemBuilder.of(Material.ARROW).name("<red>Back").build(),
                ctx -> new DashboardMenu(plugin).open(ctx.player())));
    }

    private void toggle(int slot, @NotNull String path, @NotNull Material material, @NotNull String label) {
        // A missing key counts as true, so an unset option shows ON and its first click writes
        // false.
        boolean value = plugin.configManager().main().getBoolean(path, true);
        set(slot, Button.of(ItemBuilder.of(material)
                .name("<white>" + label + " <dark_gray>[" + (value ? "<green>ON" : "<red>OFF") + "<dark_gray>]")
                .lore("<dark_gray>Click to toggle")
                .glow(value)
                .build(), ctx -> {
            if (!ctx.player().hasPermission("braronex.settings.edit")) return;
            // Writes the opposite of value as it was captured when the button was drawn, not a
            // fresh read; the refresh() that follows redraws with the new state.
            plugin.configManager().main().set(path, !value);
            plugin.configManager().save("config.yml");
            refresh();
        }));
    }
}
