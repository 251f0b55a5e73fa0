// Stand-in for PlaceholderAPI (me.clip.placeholderapi.expansion.PlaceholderExpansion): only the members BraroNex calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Resolves {@code %identifier_params%} placeholders once registered. */
public abstract class PlaceholderExpansion {
    public abstract @NotNull String getIdentifier();

    public abstract @NotNull String getAuthor();

    public abstract @NotNull String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /** The value for the params, or null when unknown. */
    public @Nullable String onRequest(@Nullable OfflinePlayer player, @NotNull String params) {
        return onPlaceholderRequest(player == null ? null : player.getPlayer(), params);
    }

    public @Nullable String onPlaceholderRequest(@Nullable Player player, @NotNull String params) {
        return null;
    }

    /** Registers the expansion; false if it cannot register or its identifier is taken. */
    public boolean register() {
        return canRegister() && PlaceholderAPI.registerExpansion(this);
    }
}
