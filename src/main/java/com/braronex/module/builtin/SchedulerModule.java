/*
 * Registers under id scheduler, so its state is read from and saved to modules.scheduler in the
 * configuration.
 */
package com.braronex.module.builtin;

import com.braronex.BraroNexPlugin;
import com.braronex.module.AbstractModule;

/** GUI editor for scheduled broadcasts, commands and backups. */
public final class SchedulerModule extends AbstractModule {

    public SchedulerModule(BraroNexPlugin plugin) {
        super(plugin, "scheduler", "Scheduler", "GUI editor for scheduled broadcasts, commands and backups.");
    }

    @Override
    protected void enable() {
        // Enabling and disabling only write debug messages; nothing is set up.
        plugin.debug("SchedulerModule enabled.");
    }

    @Override
    protected void disable() {
        plugin.debug("SchedulerModule disabled.");
    }
}
