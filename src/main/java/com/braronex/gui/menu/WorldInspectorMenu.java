/*
 * Lists each loaded world as a grass-block card in a paginated menu, showing its loaded chunk,
 * entity and player counts. Back opens a new DeveloperMenu.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Loaded worlds with their chunk, entity and player counts. */
public final class WorldInspectorMenu extends PaginatedMenu<World> {

    public WorldInspectorMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Worlds & Chunks");
    }

    @Override
    protected @NotNull List<World> items() {
        // Takes a copy of the world list at the moment items() is called, so later world loads or
        // unloads do not change it.
        return List.copyOf(plugin.getServer().getWorlds());
    }

    @Override
    protected @NotNull Button renderItem(@NotNull World world) {
        // The counts are read when each card is rendered, so they show that moment and do not
        // update while the menu stays open.
        return Button.display(ItemBuilder.of(Material.GRASS_BLOCK)
                .name("<green>" + world.getName())
                .lore("<gray>Loaded chunks: <white>" + world.getLoadedChunks().length,
                      "<gray>Entities: <white>" + world.getEntities().size(),
                      "<gray>Players: <white>" + world.getPlayers().size())
                .build());
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        // Back builds a new DeveloperMenu rather than returning to an earlier instance.
        new DeveloperMenu(plugin).open(viewer);
    }
}
