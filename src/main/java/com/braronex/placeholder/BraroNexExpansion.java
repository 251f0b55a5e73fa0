package com.braronex.placeholder;

import com.braronex.BraroNexPlugin;
import com.braronex.service.ServerMetricsService;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes BraroNex data to PlaceholderAPI consumers under the
 * {@code %braronex_*%} namespace.
 *
 * <p>Supported placeholders:</p>
 * <ul>
 *   <li>{@code %braronex_tps%} — one minute TPS</li>
 *   <li>{@code %braronex_mspt%} — milliseconds per tick</li>
 *   <li>{@code %braronex_memory_used%} — used memory in megabytes</li>
 *   <li>{@code %braronex_memory_max%} — maximum memory in megabytes</li>
 *   <li>{@code %braronex_frozen%} — {@code true}/{@code false}</li>
 *   <li>{@code %braronex_vanished%} — {@code true}/{@code false}</li>
 *   <li>{@code %braronex_god%} — {@code true}/{@code false}</li>
 *   <li>{@code %braronex_muted%} — {@code true}/{@code false}</li>
 * </ul>
 */
public final class BraroNexExpansion extends PlaceholderExpansion {

    private final BraroNexPlugin plugin;

    public BraroNexExpansion(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "braronex";
    }

    @Override
    public @NotNull String getAuthor() {
        return "BraroNex";
    }

    @Override
    public @NotNull String getVersion() {
        // The version shown to PlaceholderAPI is read from the plugin's own metadata.
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        ServerMetricsService metrics = plugin.serverMetricsService();
        // Server-wide placeholders do not require a player context.
        switch (params.toLowerCase()) {
            case "tps":
                // Two decimal places are kept, so 19.987 is rendered as "19.99".
                return String.format("%.2f", metrics.tps1m());
            case "mspt":
                return String.format("%.2f", metrics.mspt());
            case "memory_used":
                return String.valueOf(metrics.usedMemoryMb());
            case "memory_max":
                return String.valueOf(metrics.maxMemoryMb());
            default:
                break;
        }

        // Player placeholders give an empty string without a player, while unknown names fall
        // through to null below.
        if (player == null) {
            return "";
        }
        return switch (params.toLowerCase()) {
            case "frozen" -> String.valueOf(plugin.freezeService().isFrozen(player.getUniqueId()));
            case "vanished" -> String.valueOf(plugin.stateService().isVanished(player.getUniqueId()));
            case "god" -> String.valueOf(plugin.stateService().isGod(player.getUniqueId()));
            // The punishment service may be null, in which case muted reports false.
            case "muted" -> String.valueOf(plugin.punishmentService() != null
                    && plugin.punishmentService().isMuted(player.getUniqueId()));
            default -> null;
        };
    }
}
