/*
 * Checks once, when built, whether the PlaceholderAPI plugin is loaded, then either expands
 * placeholders for a player or hands the text back untouched.
 */
package com.braronex.hook;

import com.braronex.BraroNexPlugin;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** PlaceholderAPI bridge; text passes through unchanged when PlaceholderAPI is absent. */
public final class PlaceholderApiHook {

    private final boolean available;

    PlaceholderApiHook(@NotNull BraroNexPlugin plugin) {
        // Read only here, so the flag never changes for this hook's lifetime.
        this.available = plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    public boolean isAvailable() {
        return available;
    }

    public @NotNull String apply(@NotNull Player player, @NotNull String text) {
        return available ? PlaceholderAPI.setPlaceholders(player, text) : text;
    }
}
