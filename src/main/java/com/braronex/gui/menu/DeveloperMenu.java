/*
 * Hub for developer tools in a six-row menu. Each tool card plays a click sound and then passes
 * the clicking player to its action, which usually opens another menu. The placeholder tester
 * instead opens a text prompt, resolves the typed text through the PlaceholderAPI hook and reopens
 * this same menu instance. Slot 49 returns to the dashboard.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.Menu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Developer tools hub: plugin list, performance, worlds/chunks, placeholder tester,
 * entity/player inspector, and the (self) data inspector.
 */
public final class DeveloperMenu extends Menu {

    public DeveloperMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin, 6);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Developer Tools");
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        fill(Material.BLACK_STAINED_GLASS_PANE);

        tool(10, Material.COMMAND_BLOCK, "<blue>Plugin List",
            List.of("<gray>View loaded plugins and versions"),
            p -> new PluginListMenu(plugin).open(p));
        tool(11, Material.CLOCK, "<green>Performance Monitor",
            List.of("<gray>TPS, MSPT, memory, threads"),
            p -> new ServerMenu(plugin).open(p));
        tool(12, Material.GRASS_BLOCK, "<green>Worlds & Chunks",
            List.of("<gray>Loaded worlds and chunk counts"),
            p -> new WorldInspectorMenu(plugin).open(p));
        tool(13, Material.NAME_TAG, "<yellow>Placeholder Tester",
            List.of("<gray>Resolve a PlaceholderAPI string"),
            this::placeholderTester);
        // Opens the player list, where a target is picked before it is inspected.
        tool(14, Material.PLAYER_HEAD, "<aqua>Entity / Player Inspector",
            List.of("<gray>Inspect PDC, metadata, permissions", "<gray>of a selected player"),
            p -> new PlayerListMenu(plugin).open(p));
        // Passes the clicking player's own UUID, so the inspector shows the viewer's own data.
        tool(15, Material.ENDER_EYE, "<light_purple>Data Inspector",
            List.of("<gray>PDC & metadata of yourself"),
            p -> new DataInspectorMenu(plugin, p.getUniqueId()).open(p));

        set(49, Button.of(ItemBuilder.of(Material.ARROW).name("<red>Back").build(),
            ctx -> new DashboardMenu(plugin).open(ctx.player())));
    }

    /**
     * Placeholders resolve against the player who opened the prompt. Both the submit and cancel
     * callbacks call open(player) on this instance, so the player returns to developer tools
     * either way.
     */
    private void placeholderTester(@NotNull Player player) {
        new TextPromptMenu(plugin, "Enter text with placeholders (e.g. %player_name%)",
            input -> {
                String resolved = plugin.hookManager().placeholderApi().apply(player, input);
                // The raw input is echoed before the resolved result, so the two chat lines can be
                // compared.
                plugin.messageService().raw(player, "<gray>Input: <white>" + input);
                plugin.messageService().raw(player, "<gray>Result: <aqua>" + resolved);
                open(player);
            },
            () -> open(player)).open(player);
    }

    /**
     * Shared card factory: it builds the item from material, name and lore, and wraps the action
     * so the sound plays before the action runs.
     */
    private void tool(int slot, @NotNull Material material, @NotNull String name,
                      @NotNull List<String> lore, @NotNull Consumer<Player> action) {
        set(slot, Button.of(ItemBuilder.of(material).name(name).lore(lore).build(), ctx -> {
            plugin.messageService().sound(ctx.player(), "UI_BUTTON_CLICK", 0.5f, 1.3f);
            action.accept(ctx.player());
        }));
    }
}
