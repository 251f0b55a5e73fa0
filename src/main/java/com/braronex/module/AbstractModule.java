package com.braronex.module;

import com.braronex.BraroNexPlugin;

import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Convenience base class enforcing the module lifecycle contract and
 * providing listener registration. Enabling an enabled module or disabling a
 * disabled one is a no-op.
 */
public abstract class AbstractModule implements Module {

    protected final BraroNexPlugin plugin;
    private final String id;
    private final String displayName;
    private final String description;

    private boolean enabled;

    protected AbstractModule(@NotNull BraroNexPlugin plugin,
                             @NotNull String id,
                             @NotNull String displayName,
                             @NotNull String description) {
        this.plugin = plugin;
        this.id = id;
        this.displayName = displayName;
        this.description = description;
    }

    @Override
    public final @NotNull String id() {
        return id;
    }

    @Override
    public final @NotNull String displayName() {
        return displayName;
    }

    @Override
    public final @NotNull String description() {
        return description;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * The enabled flag makes repeat calls no-ops, so subclasses never see enable() twice in a row.
     */
    @Override
    public final void onEnable() {
        if (enabled) {
            return;
        }
        // The flag is set only after enable() returns, so if it throws the module stays disabled
        // and a later call retries enable().
        enable();
        enabled = true;
    }

    @Override
    public final void onDisable() {
        if (!enabled) {
            return;
        }
        // If disable() throws, the flag stays true and the module still reports itself as enabled.
        disable();
        enabled = false;
    }

    /** Subclasses implement their activation logic here. */
    protected abstract void enable();

    /** Subclasses implement their teardown logic here. */
    protected abstract void disable();

    /**
     * Listeners are tied to the plugin, not the module; onDisable here never unregisters them.
     */
    protected void registerListener(@NotNull Listener listener) {
        plugin.getServer().getPluginManager().registerEvents(listener, plugin);
    }
}
