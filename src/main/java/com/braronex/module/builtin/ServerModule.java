/*
 * Registers under id server, so its state is read from and saved to modules.server in the
 * configuration.
 */
package com.braronex.module.builtin;

import com.braronex.BraroNexPlugin;
import com.braronex.module.AbstractModule;

/** Live server metrics dashboard (TPS, MSPT, memory, worlds, entities). */
public final class ServerModule extends AbstractModule {

    public ServerModule(BraroNexPlugin plugin) {
        super(plugin, "server", "Server", "Live TPS, MSPT, memory, world and entity dashboard.");
    }

    @Override
    protected void enable() {
        // Enabling and disabling only write debug messages; nothing is set up.
        plugin.debug("ServerModule enabled.");
    }

    @Override
    protected void disable() {
        plugin.debug("ServerModule disabled.");
    }
}
