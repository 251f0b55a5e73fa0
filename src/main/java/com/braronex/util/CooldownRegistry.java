/*
 * Tracks per-player action cooldowns in memory as absolute expiry times under a "uuid:action" key.
 * set stores the current time plus a duration, and isActive and remaining compare that value
 * against the clock. Expired entries are removed lazily by isActive, and all of one owner's
 * entries are removed by clear.
 */
package com.braronex.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/** Lightweight in-memory cooldown tracker keyed by (player, action). */
public final class CooldownRegistry {

    private final Map<String, Long> expiry = new ConcurrentHashMap<>();

    private static String key(@NotNull UUID owner, @NotNull String action) {
        return owner + ":" + action;
    }

    public void set(@NotNull UUID owner, @NotNull String action, long millis) {
        // A duration of zero or less makes the cooldown inactive on the next check.
        expiry.put(key(owner, action), System.currentTimeMillis() + millis);
    }

    public boolean isActive(@NotNull UUID owner, @NotNull String action) {
        Long until = expiry.get(key(owner, action));
        if (until == null) {
            return false;
        }
        if (until <= System.currentTimeMillis()) {
            // The two-argument remove deletes the entry only if it still holds this expiry, so a
            // concurrent set that replaced it is kept.
            expiry.remove(key(owner, action), until);
            return false;
        }
        return true;
    }

    public long remaining(@NotNull UUID owner, @NotNull String action) {
        Long until = expiry.get(key(owner, action));
        if (until == null) {
            return 0L;
        }
        // An expired entry gives 0 here and is not removed.
        return Math.max(0L, until - System.currentTimeMillis());
    }

    public void clear(@NotNull UUID owner) {
        // Matches on the uuid plus ":" prefix, so every action for that owner is cleared.
        expiry.keySet().removeIf(k -> k.startsWith(owner + ":"));
    }
}
