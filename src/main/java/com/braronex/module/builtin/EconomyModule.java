/*
 * Registers under id economy; enabling only checks whether the Vault hook is available and logs a
 * debug note when it is not.
 */
package com.braronex.module.builtin;

import com.braronex.BraroNexPlugin;
import com.braronex.module.AbstractModule;

/** Economy monitoring through the Vault hook with suspicious-activity alerts. */
public final class EconomyModule extends AbstractModule {

    public EconomyModule(BraroNexPlugin plugin) {
        super(plugin, "economy", "Economy", "Vault economy monitoring and suspicious-activity alerts.");
    }

    @Override
    protected void enable() {
        // The module is still marked enabled without Vault, since AbstractModule sets the flag
        // after enable() returns.
        if (!plugin.hookManager().vault().isAvailable()) {
            plugin.debug("EconomyModule enabled but Vault is absent; monitoring is inert.");
        }
    }

    @Override
    protected void disable() {
        plugin.debug("EconomyModule disabled.");
    }
}
