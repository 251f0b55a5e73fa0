// Stand-in for the Paper API (org.bukkit.Server): only the members BraroNex calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The server: players, worlds, plug-ins and the scheduler. */
public interface Server {
    @NotNull String getName();

    @NotNull String getVersion();

    @NotNull String getBukkitVersion();

    @NotNull String getMinecraftVersion();

    boolean getOnlineMode();

    @NotNull Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    @Nullable Player getPlayer(@NotNull UUID id);

    @Nullable Player getPlayer(@NotNull String name);

    @Nullable Player getPlayerExact(@NotNull String name);

    @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID id);

    @NotNull PluginManager getPluginManager();

    @NotNull ServicesManager getServicesManager();

    @NotNull BukkitScheduler getScheduler();

    @NotNull List<World> getWorlds();

    @Nullable World getWorld(@NotNull String name);

    @NotNull ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine);

    int broadcast(@NotNull Component message);

    boolean isPrimaryThread();

    @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title);

    double @NotNull [] getTPS();

    double getAverageTickTime();

    @NotNull Spigot spigot();

    /** Spigot extras. */
    class Spigot {
        public void restart() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
