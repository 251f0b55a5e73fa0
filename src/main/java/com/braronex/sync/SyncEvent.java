package com.braronex.sync;

import org.jetbrains.annotations.NotNull;

/** A single cross-server sync event. */
public record SyncEvent(long id, @NotNull String origin, @NotNull String type,
                        @NotNull String payload, long createdAt) { }
