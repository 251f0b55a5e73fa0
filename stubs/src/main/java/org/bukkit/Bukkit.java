// Stand-in for the Paper API (org.bukkit.Bukkit): only the members BraroNex calls.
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

/** Static access to the running {@link Server}. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static @NotNull Server getServer() {
        return server;
    }

    /** Sets the running server; unlike Paper, the stand-in lets a test replace it. */
    public static void setServer(@NotNull Server server) {
        // Paper also logs the server's name and version here, while this stub only stores the
        // server.
        Bukkit.server = server;
    }

    public static @NotNull String getName() {
        return server.getName();
    }

    public static @NotNull String getVersion() {
        return server.getVersion();
    }

    public static @NotNull String getBukkitVersion() {
        return server.getBukkitVersion();
    }

    public static boolean getOnlineMode() {
        return server.getOnlineMode();
    }

    public static @NotNull Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static int getMaxPlayers() {
        return server.getMaxPlayers();
    }

    public static @Nullable Player getPlayer(@NotNull UUID id) {
        return server.getPlayer(id);
    }

    public static @Nullable Player getPlayer(@NotNull String name) {
        return server.getPlayer(name);
    }

    public static @Nullable Player getPlayerExact(@NotNull String name) {
        return server.getPlayerExact(name);
    }

    public static @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID id) {
        return server.getOfflinePlayer(id);
    }

    public static @NotNull PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static @NotNull ServicesManager getServicesManager() {
        return server.getServicesManager();
    }

    public static @NotNull BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static @NotNull List<World> getWorlds() {
        return server.getWorlds();
    }

    public static @Nullable World getWorld(@NotNull String name) {
        return server.getWorld(name);
    }

    public static @NotNull ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static int broadcast(@NotNull Component message) {
        return server.broadcast(message);
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    public static @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size,
                                                     @NotNull Component title) {
        return server.createInventory(owner, size, title);
    }

    public static double @NotNull [] getTPS() {
        return server.getTPS();
    }

    public static double getAverageTickTime() {
        return server.getAverageTickTime();
    }
}
