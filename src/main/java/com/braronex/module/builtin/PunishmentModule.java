/*
 * Registers under id punishments, so its state is read from and saved to modules.punishments in
 * the configuration.
 */
package com.braronex.module.builtin;

import com.braronex.BraroNexPlugin;
import com.braronex.module.AbstractModule;

/** Punishments: warn, kick, mute, ban and blacklist with history. */
public final class PunishmentModule extends AbstractModule {

    public PunishmentModule(BraroNexPlugin plugin) {
        super(plugin, "punishments", "Punishments", "Warn, kick, mute, ban and blacklist with history.");
    }

    @Override
    protected void enable() {
        // Enabling and disabling only write debug messages; nothing is set up.
        plugin.debug("PunishmentModule enabled.");
    }

    @Override
    protected void disable() {
        plugin.debug("PunishmentModule disabled.");
    }
}
