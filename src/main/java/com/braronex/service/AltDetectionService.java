package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.storage.PlayerDataDao;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Finds alternative accounts that share a last-known IP address, using the plugin's own player data.
 *
 * <p>This is a best-effort signal for staff, not proof of an alt — shared networks, VPNs and household
 * use all produce shared IPs. Disabled by default; opt in via {@code alt-detection.enabled: true}.</p>
 */
public final class AltDetectionService {
    private final BraroNexPlugin plugin;

    public AltDetectionService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.configManager().main().getBoolean("alt-detection.enabled", false);
    }

    /**
     * Finds accounts whose last-known IP matches {@code uuid}'s. An empty list is passed to the callback
     * when disabled, the database is not ready, no IP is on record, or the lookup fails — never throws to
     * the caller.
     */
    public void findAlts(@NotNull UUID uuid, @NotNull Consumer<List<PlayerDataDao.Profile>> callback) {
        // Checked on the caller's thread. When this fails, the callback runs immediately, before
        // findAlts returns, instead of after the async hop.
        if (!isEnabled() || !plugin.isDatabaseReady()) {
            callback.accept(List.of());
            return;
        }
        plugin.tasks().supplyThenSync(() -> {
            try {
                PlayerDataDao dao = new PlayerDataDao(plugin.databaseManager().database());
                PlayerDataDao.Profile profile = dao.find(uuid);
                // A missing profile, or a null or blank IP, ends the lookup with no match instead
                // of searching by an empty address.
                if (profile == null || profile.lastIp() == null || profile.lastIp().isBlank()) {
                    return List.of();
                }
                return dao.findByIp(profile.lastIp(), uuid);
            } catch (Exception ex) {
                plugin.debug("Alt lookup failed for " + uuid + ": " + ex.getMessage());
                return List.of();
            }
        }, callback);
    }
}
