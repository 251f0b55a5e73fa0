/*
 * Reports anonymous usage figures through bStats. start reads metrics.enabled (default true),
 * creates the Metrics instance and registers four pie charts. Each chart is a lambda that reads
 * current plugin state when bStats asks for a value. shutdown stops reporting and nulls the field,
 * so a later call does nothing.
 */
package com.braronex.metrics;

import com.braronex.BraroNexPlugin;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import org.jetbrains.annotations.NotNull;

/**
 * Anonymous usage metrics via bStats (https://bstats.org).
 *
 * <p>Server owners can disable it in {@code config.yml}
 * ({@code metrics.enabled: false}).
 */
public final class MetricsService {

    /** bStats plugin id. */
    private static final int PLUGIN_ID = 24567;

    private final BraroNexPlugin plugin;
    private Metrics metrics;

    public MetricsService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (!plugin.configManager().main().getBoolean("metrics.enabled", true)) {
            plugin.getLogger().info("bStats metrics disabled by config; skipping.");
            return;
        }
        try {
            this.metrics = new Metrics(plugin, PLUGIN_ID);
            registerCharts();
        } catch (Throwable t) {
            plugin.debug("Failed to initialise bStats: " + t.getMessage());
        }
    }

    private void registerCharts() {
        metrics.addCustomChart(new SimplePie(
            "storage_dialect",
            () -> plugin.isDatabaseReady()
                ? plugin.databaseManager().database().dialect().name().toLowerCase()
                : "none"));
        metrics.addCustomChart(new SimplePie(
            "cross_server_sync",
            () -> (plugin.syncService() != null && plugin.syncService().isEnabled()) ? "enabled" : "disabled"));
        metrics.addCustomChart(new SimplePie(
            "chat_filter",
            () -> (plugin.chatFilterService() != null && plugin.chatFilterService().isEnabled()) ? "enabled" : "disabled"));
        metrics.addCustomChart(new SimplePie(
            "escalation",
            () -> (plugin.escalationService() != null && plugin.escalationService().isConfigured()) ? "enabled" : "disabled"));
    }

    public void shutdown() {
        if (metrics != null) {
            metrics.shutdown();
            metrics = null;
        }
    }
}
