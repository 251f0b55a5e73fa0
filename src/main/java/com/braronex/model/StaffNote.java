/*
 * An immutable staff note about a player, identified by a UUID rather than a numeric id.
 */
package com.braronex.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public record StaffNote(@NotNull UUID id, @NotNull UUID target, @NotNull UUID staffId, @NotNull String staffName,
                        @NotNull String category, @NotNull String title, @NotNull String content, long timestamp) {

    public static @NotNull StaffNote create(@NotNull UUID target, @NotNull UUID staff, @NotNull String name,
                                            @NotNull String category, @NotNull String title,
                                            @NotNull String content) {
        // Each call generates a fresh random UUID and the current timestamp, so two notes with
        // identical content still get different ids.
        return new StaffNote(UUID.randomUUID(), target, staff, name, category, title, content,
            System.currentTimeMillis());
    }
}
