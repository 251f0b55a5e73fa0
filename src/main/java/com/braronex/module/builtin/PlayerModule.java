/*
 * Registers under id players, so its state is read from and saved to modules.players in the
 * configuration.
 */
package com.braronex.module.builtin;

import com.braronex.BraroNexPlugin;
import com.braronex.module.AbstractModule;

/** Player inspection and moderation actions. */
public final class PlayerModule extends AbstractModule {

    public PlayerModule(BraroNexPlugin plugin) {
        super(plugin, "players", "Players", "Player inspection, moderation actions, freeze and notes.");
    }

    @Override
    protected void enable() {
        // Enabling and disabling only write debug messages.
        plugin.debug("PlayerModule enabled.");
    }

    @Override
    protected void disable() {
        plugin.debug("PlayerModule disabled.");
    }
}
