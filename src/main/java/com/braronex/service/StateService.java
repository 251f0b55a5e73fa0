package com.braronex.service;

import com.braronex.BraroNexPlugin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

/** In-memory runtime toggles: god mode and vanish. */
public final class StateService {

    private final BraroNexPlugin plugin;
    /**
     * Concurrent key sets let other threads read the state while toggles run, and all state is
     * lost when the plugin stops.
     */
    private final Set<UUID> god = ConcurrentHashMap.newKeySet();
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public StateService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isGod(@NotNull UUID uuid) {
        return god.contains(uuid);
    }

    /** @return the new god-mode state */
    public boolean toggleGod(@NotNull Player target) {
        // remove() returns true only when the id was present, so one call both tests the state and
        // turns god mode off.
        if (god.remove(target.getUniqueId())) {
            return false;
        }
        god.add(target.getUniqueId());
        return true;
    }

    public boolean isVanished(@NotNull UUID uuid) {
        return vanished.contains(uuid);
    }

    /** @return the new vanish state */
    public boolean toggleVanish(@NotNull Player target) {
        if (vanished.remove(target.getUniqueId())) {
            // Reveal the player to everyone and clear the invisibility effect.
            for (Player online : plugin.getServer().getOnlinePlayers()) {
                online.showPlayer(plugin, target);
            }
            // This removes any invisibility effect on the target, whatever applied it.
            target.removePotionEffect(PotionEffectType.INVISIBILITY);
            return false;
        }
        vanished.add(target.getUniqueId());
        // Hide from anyone without the vanish permission.
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            // Players holding the vanish permission keep seeing vanished players.
            if (!online.hasPermission("braronex.player.vanish")) {
                online.hidePlayer(plugin, target);
            }
        }
        return true;
    }

    /** Hides already-vanished players from a freshly joined non-staff player. */
    public void applyVanishOnJoin(@NotNull Player joiner) {
        // Holders of the vanish permission see vanished players, so nothing needs hiding.
        if (joiner.hasPermission("braronex.player.vanish")) {
            return;
        }
        for (UUID id : vanished) {
            final Player vanishedPlayer = plugin.getServer().getPlayer(id);
            // Vanished ids of players who are offline are skipped.
            if (vanishedPlayer != null) {
                joiner.hidePlayer(plugin, vanishedPlayer);
            }
        }
    }

    /** Removes all state for a player. */
    public void clear(@NotNull UUID uuid) {
        // This only drops the ids, so it does not show a vanished player to anyone again.
        god.remove(uuid);
        vanished.remove(uuid);
    }

    public int vanishedCount() {
        return vanished.size();
    }
}
