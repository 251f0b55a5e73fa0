package com.braronex.sync;

import org.jetbrains.annotations.NotNull;

/** Handles one inbound sync event. */
@FunctionalInterface
public interface SyncHandler {

    /**
     * Runs on the async poll task. Exceptions are caught and logged by SyncService.dispatch.
     */
    void handle(@NotNull SyncEvent event);
}
