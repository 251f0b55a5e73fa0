/*
 * Shows every plugin the server's plugin manager reports as a display-only entry, sorted
 * case-insensitively by name, with its version, enabled state and authors. The title counts the
 * same array that items sorts, and back returns to the developer menu.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** Read-only list of installed plugins. */
public final class PluginListMenu extends PaginatedMenu<Plugin> {

    public PluginListMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Plugins <gray>(" + plugin.getServer().getPluginManager().getPlugins().length + ")");
    }

    @Override
    protected @NotNull List<Plugin> items() {
        return Arrays.stream(plugin.getServer().getPluginManager().getPlugins())
                .sorted(Comparator.comparing(Plugin::getName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    @Override
    protected @NotNull Button renderItem(@NotNull Plugin target) {
        boolean enabled = target.isEnabled();
        PluginMeta meta = target.getPluginMeta();
        // Enabled plugins get lime dye and a green name, disabled ones gray dye and a red name.
        ItemStack icon = ItemBuilder.of(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name((enabled ? "<green>" : "<red>") + target.getName())
                .lore(
                        "<gray>Version: <white>" + meta.getVersion(),
                        "<gray>State: " + (enabled ? "<green>enabled" : "<red>disabled"),
                        meta.getAuthors().isEmpty() ? "<dark_gray>No authors listed"
                                : "<gray>Authors: <white>" + String.join(", ", meta.getAuthors())
                ).build();
        // Button.display is used instead of Button.of, so no click handler is attached here.
        return Button.display(icon);
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DeveloperMenu(plugin).open(viewer);
    }
}
