// Stand-in for Vault's economy provider (net.milkbowl.vault.economy.Economy): balances kept in memory.
package paper.standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

/** Balances by player id; the console's {@code money} line sets them. */
final class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return "StandInEconomy";
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%,.2f", amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    void setBalance(UUID id, double amount) {
        balances.put(id, amount);
    }
}
