package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.api.NotificationProvider;
import com.braronex.model.EconomyTransaction;
import com.braronex.storage.EconomyDao;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Economy inspection built on the Vault bridge. Samples a player's balance, recording the delta since
 * the last sample as an {@link EconomyTransaction}. Large changes are flagged as suspicious via the
 * configured threshold.
 */
public final class EconomyService {
    private final BraroNexPlugin plugin;
    private final EconomyDao dao;
    /**
     * The last seen balance per player. Without an entry, the next sample only sets the baseline.
     */
    private final Map<UUID, Double> lastBalance = new ConcurrentHashMap<>();

    public EconomyService(@NotNull BraroNexPlugin plugin, @NotNull EconomyDao dao) {
        this.plugin = plugin;
        this.dao = dao;
    }

    /** Sets the baseline balance the next sample is compared against. */
    public void seedBalance(@NotNull UUID uuid, double balance) {
        lastBalance.put(uuid, balance);
    }

    /** Compares current balance against the last seen one and records any delta as a transaction. */
    public void sample(@NotNull Player player) {
        // Sampling requires both an available Vault bridge and economy.enabled.
        if (!isEnabled() || !plugin.configManager().main().getBoolean("economy.enabled", true)) return;
        UUID uuid = player.getUniqueId();
        double current = plugin.hookManager().vault().balance(player);
        // The baseline moves on every sample, including ones below the cutoff. Changes of 0.004
        // per sample are therefore never recorded, however many accumulate.
        Double previous = lastBalance.put(uuid, current);
        if (previous == null) return; // first observation, just record baseline

        double delta = current - previous;
        // Changes smaller than one cent are ignored; for example, 100.00 to 100.005 records
        // nothing.
        if (Math.abs(delta) < 0.01) return;

        EconomyTransaction.Type type = delta > 0 ? EconomyTransaction.Type.DEPOSIT : EconomyTransaction.Type.WITHDRAW;
        // Amount is the absolute change and type carries its direction. Balance is the value after
        // the change.
        record(type, uuid, player.getName(), Math.abs(delta), current, "balance-change");
    }

    public void clear(@NotNull UUID uuid) {
        lastBalance.remove(uuid);
    }

    public boolean isEnabled() {
        return plugin.hookManager().vault().isAvailable();
    }

    public double suspiciousThreshold() {
        return plugin.configManager().main().getDouble("economy.suspicious-threshold", 100000);
    }

    /** Records a transaction and notifies staff when it is suspicious. */
    public void record(@NotNull EconomyTransaction.Type type, @NotNull UUID player, @NotNull String playerName,
                       double amount, double balance, @NotNull String source) {
        // Checked again here, so direct callers of record are also gated by economy.enabled.
        if (!plugin.configManager().main().getBoolean("economy.enabled", true)) return;

        // The threshold is inclusive. With the default 100000, a change of exactly 100000 is
        // flagged.
        boolean suspicious = amount >= suspiciousThreshold();
        EconomyTransaction transaction = EconomyTransaction.create(type, player, playerName, amount, balance, source,
                suspicious);

        plugin.tasks().async(() -> {
            try {
                dao.insert(transaction);
            } catch (Exception ex) {
                plugin.debug("Failed to record economy transaction: " + ex.getMessage());
            }
            // Staff are notified even when the insert above failed.
            if (suspicious) {
                plugin.tasks().sync(() -> plugin.notificationService().dispatch(
                        "economy", "<red>Suspicious transaction",
                        "<gray>" + playerName + " " + type + " <white>" + plugin.hookManager().vault().format(amount),
                        NotificationProvider.Notification.Severity.WARNING));
            }
        });
    }

    public void recent(boolean onlySuspicious, int limit, @NotNull Consumer<List<EconomyTransaction>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findRecent(onlySuspicious, limit);
            } catch (Exception ex) {
                plugin.debug("Transaction lookup failed: " + ex.getMessage());
                return List.<EconomyTransaction>of();
            }
        }, callback);
    }
}
