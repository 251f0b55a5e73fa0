/*
 * Keeps per-player economy data in step with who is online. If an economy service exists when the
 * listener is built, a repeating task samples every online player. Joins seed the service with the
 * player's current balance from the Vault hook, and quits clear that player's entry. Sampling and
 * seeding stop early when the service is missing or disabled.
 */
package com.braronex.listener;

import com.braronex.BraroNexPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/** Vault-backed economy tracking. */
public final class EconomyListener implements Listener {
    private final BraroNexPlugin plugin;
    /**
     * Holds -1 when no timer was scheduled, which happens when there was no economy service at
     * construction time.
     */
    private int sampleTaskId = -1;

    public EconomyListener(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
        if (plugin.economyService() != null) {
            // The interval in ticks is floored at 100. A configured 40 becomes 100, and a missing
            // key gives 200.
            long interval = Math.max(100, plugin.configManager().main().getLong("economy.sample-interval-ticks", 200));
            // The interval serves as both the first delay and the period, so the first sample
            // waits one full interval.
            sampleTaskId = plugin.tasks().timer(this::sampleAll, interval, interval);
        }
    }

    private void sampleAll() {
        if (plugin.economyService() == null || !plugin.economyService().isEnabled()) return;
        for (Player p : plugin.getServer().getOnlinePlayers()) plugin.economyService().sample(p);
    }

    @EventHandler
    public void onJoin(@NotNull PlayerJoinEvent event) {
        if (plugin.economyService() == null || !plugin.economyService().isEnabled()) return;
        double bal = plugin.hookManager().vault().balance(event.getPlayer());
        plugin.economyService().seedBalance(event.getPlayer().getUniqueId(), bal);
    }

    @EventHandler
    public void onQuit(@NotNull PlayerQuitEvent event) {
        if (plugin.economyService() != null) plugin.economyService().clear(event.getPlayer().getUniqueId());
    }
}
