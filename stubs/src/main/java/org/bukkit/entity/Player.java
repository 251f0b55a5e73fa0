// Stand-in for the Paper API (org.bukkit.entity.Player): only the members BraroNex calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An online player (an Adventure audience, as in Paper). */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    @Override
    @NotNull String getName();

    @Nullable InetSocketAddress getAddress();

    int getPing();

    float getExp();

    int getLevel();

    void kick(@Nullable Component message);

    void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch);

    void hidePlayer(@NotNull Plugin plugin, @NotNull Player player);

    void showPlayer(@NotNull Plugin plugin, @NotNull Player player);

    boolean canSee(@NotNull Player player);

    void updateInventory();
}
