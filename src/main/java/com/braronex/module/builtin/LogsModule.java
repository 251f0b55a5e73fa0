/*
 * Registers under id logs, so its state is read from and saved to modules.logs in the
 * configuration.
 */
package com.braronex.module.builtin;

import com.braronex.BraroNexPlugin;
import com.braronex.module.AbstractModule;

/** Audit logging module: filters, pagination and exports. */
public final class LogsModule extends AbstractModule {

    public LogsModule(BraroNexPlugin plugin) {
        super(plugin, "logs", "Logs", "Audit logging with filters, pagination and export.");
    }

    @Override
    protected void enable() {
        // Enabling and disabling only write debug messages.
        plugin.debug("LogsModule enabled.");
    }

    @Override
    protected void disable() {
        plugin.debug("LogsModule disabled.");
    }
}
