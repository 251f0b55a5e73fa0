/*
 * Keeps the UUIDs of frozen players in a concurrent set. It only records state, so other code must
 * query isFrozen() to act on it.
 */
package com.braronex.service;

import com.braronex.BraroNexPlugin;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Tracks frozen players. */
public final class FreezeService {
    private final BraroNexPlugin plugin;
    private final Set<UUID> frozen = ConcurrentHashMap.newKeySet();

    public FreezeService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isFrozen(@NotNull UUID uuid) {
        return frozen.contains(uuid);
    }

    /**
     * Flips the player's state and returns the new one: true when now frozen, false when just
     * unfrozen.
     */
    public boolean toggle(@NotNull Player target) {
        if (frozen.contains(target.getUniqueId())) {
            unfreeze(target);
            return false;
        }
        freeze(target);
        return true;
    }

    public void freeze(@NotNull Player target) {
        frozen.add(target.getUniqueId());
    }

    public void unfreeze(@NotNull Player target) {
        frozen.remove(target.getUniqueId());
    }

    /**
     * Removes by UUID, so it works even when no Player object is at hand.
     */
    public void clear(@NotNull UUID uuid) {
        frozen.remove(uuid);
    }

    public int count() {
        return frozen.size();
    }
}
