/*
 * An immutable audit entry: a category, optional actor and target ids, an actor name, a message
 * and a timestamp. create sets id to 0 and timestamp to the current epoch milliseconds.
 */
package com.braronex.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record LogEntry(long id, @NotNull LogCategory category, @Nullable UUID actor, @NotNull String actorName,
                       @Nullable UUID target, @NotNull String message, long timestamp) {
    public static @NotNull LogEntry create(@NotNull LogCategory category, @Nullable UUID actor, @NotNull String name,
                                           @Nullable UUID target, @NotNull String message) {
        return new LogEntry(0, category, actor, name, target, message, System.currentTimeMillis());
    }
}
