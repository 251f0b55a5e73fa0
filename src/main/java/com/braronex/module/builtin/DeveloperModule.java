/*
 * Registers under id developer, so its state lives at modules.developer; enabling and disabling
 * only write debug messages.
 */
package com.braronex.module.builtin;

import com.braronex.BraroNexPlugin;
import com.braronex.module.AbstractModule;

/** Developer tools: diagnostic inspectors and performance monitors. */
public final class DeveloperModule extends AbstractModule {

    public DeveloperModule(BraroNexPlugin plugin) {
        super(plugin, "developer", "Developer Tools", "Diagnostic inspectors and performance monitors.");
    }

    @Override
    protected void enable() {
        // Nothing is set up here, so disable() has nothing to undo.
        plugin.debug("DeveloperModule enabled.");
    }

    @Override
    protected void disable() {
        plugin.debug("DeveloperModule disabled.");
    }
}
