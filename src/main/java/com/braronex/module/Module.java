package com.braronex.module;

import org.jetbrains.annotations.NotNull;

/**
 * A toggleable feature area of BraroNex (Players, Server, Economy, ...).
 * Modules can be enabled, disabled or reloaded independently.
 */
public interface Module {

    /** Stable identifier used in configuration and persistence. */
    @NotNull String id();

    /** Human readable display name. */
    @NotNull String displayName();

    /** Short description of the module. */
    @NotNull String description();

    /** Whether the module is currently active. */
    boolean isEnabled();

    /** Activates the module. */
    void onEnable();

    /** Deactivates the module. */
    void onDisable();

    /**
     * Refreshes an enabled module through a disable/enable cycle.
     */
    default void reload() {
        // A disabled module is left alone, so reload never turns one on. If onDisable throws,
        // onEnable is not reached.
        if (isEnabled()) {
            onDisable();
            onEnable();
        }
    }
}
