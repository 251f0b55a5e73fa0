/*
 * Registers under id reports, so its state is read from and saved to modules.reports in the
 * configuration.
 */
package com.braronex.module.builtin;

import com.braronex.BraroNexPlugin;
import com.braronex.module.AbstractModule;

/** Report queue with claim/close workflow. */
public final class ReportsModule extends AbstractModule {

    public ReportsModule(BraroNexPlugin plugin) {
        super(plugin, "reports", "Reports", "Player report queue with claim/close workflow.");
    }

    @Override
    protected void enable() {
        // Enabling and disabling only write debug messages.
        plugin.debug("ReportsModule enabled.");
    }

    @Override
    protected void disable() {
        plugin.debug("ReportsModule disabled.");
    }
}
