/*
 * Looks up a Vault economy provider once when built and keeps it, or null, so that formatting and
 * balance queries either go to that provider or fall back to local defaults.
 */
package com.braronex.hook;

import com.braronex.BraroNexPlugin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Vault economy bridge; unavailable when Vault or an economy provider is missing. */
public final class VaultHook {

    private final @Nullable Economy economy;

    VaultHook(@NotNull BraroNexPlugin plugin) {
        Economy found = null;
        if (plugin.getServer().getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> provider =
                    plugin.getServer().getServicesManager().getRegistration(Economy.class);
            // Vault can be loaded with no economy registered, so a missing registration also
            // leaves the hook unavailable.
            found = provider == null ? null : provider.getProvider();
        }
        this.economy = found;
    }

    public boolean isAvailable() {
        return economy != null;
    }

    public @NotNull String format(double amount) {
        // Without a provider, 3.5 is formatted as "3.50".
        return economy == null ? String.format("%.2f", amount) : economy.format(amount);
    }

    public double balance(@NotNull Player player) {
        // Zero, not an error, when no economy is present.
        return economy == null ? 0 : economy.getBalance(player);
    }
}
