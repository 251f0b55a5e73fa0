/*
 * An immutable record of one balance change: type, player, amount, resulting balance, optional
 * source and a suspicious flag. create sets id to 0 and timestamp to the current epoch
 * milliseconds, so callers supply only the transaction details.
 */
package com.braronex.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record EconomyTransaction(long id, @NotNull Type type, @NotNull UUID player, @NotNull String playerName,
                                 double amount, double balance, @Nullable String source, boolean suspicious, long timestamp) {
    public enum Type { DEPOSIT, WITHDRAW, TRANSFER }

    public static @NotNull EconomyTransaction create(@NotNull Type type, @NotNull UUID player, @NotNull String name,
                                                     double amount, double balance, @Nullable String source,
                                                     boolean suspicious) {
        return new EconomyTransaction(0, type, player, name, amount, balance, source, suspicious,
            System.currentTimeMillis());
    }
}
