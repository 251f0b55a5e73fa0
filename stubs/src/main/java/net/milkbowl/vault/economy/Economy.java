// Stand-in for Vault (net.milkbowl.vault.economy.Economy): only the members BraroNex calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy provider, found through the services manager. */
public interface Economy {
    boolean isEnabled();

    String getName();

    /** The amount as the economy writes money, e.g. {@code $1,234.50}. */
    String format(double amount);

    double getBalance(OfflinePlayer player);
}
