/*
 * Keeps registered modules in a map keyed by id, in registration order, and drives their
 * lifecycle. Bulk enabling reads modules.<id> from the main configuration, while single-id calls
 * write the choice back to config.yml. Every lifecycle call passes through safeEnable or
 * safeDisable, so a module that throws is logged and the others still run.
 */
package com.braronex.module;

import com.braronex.BraroNexPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the collection of {@link Module} instances, provides ordered
 * enabling/disabling and persists per-module enablement to configuration.
 */
public final class ModuleManager {

    private final BraroNexPlugin plugin;
    /**
     * Re-registering an existing id replaces the value but keeps that id's original position in
     * the order.
     */
    private final Map<String, Module> modules = new LinkedHashMap<>();

    public ModuleManager(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    /** Registers a module. Insertion order controls enable order. */
    public void register(@NotNull Module module) {
        // A module replaced under the same id is disabled first if active; the new one is stored
        // but not enabled.
        Module existing = modules.get(module.id());
        if (existing != null && existing.isEnabled()) {
            existing.onDisable();
        }
        modules.put(module.id(), module);
    }

    /** Enables every registered module according to configuration. */
    public void enableAll() {
        FileConfiguration config = plugin.configManager().main();
        for (Module module : modules.values()) {
            // A missing key counts as true, so a module absent from the configuration is enabled.
            boolean wanted = config.getBoolean("modules." + module.id(), true);
            if (wanted) {
                safeEnable(module);
            }
        }
    }

    /** Disables every module in reverse order. */
    public void disableAll() {
        // Reversed copy, so a module registered after another is shut down before it.
        List<Module> ordered = new ArrayList<>(modules.values());
        Collections.reverse(ordered);
        for (Module module : ordered) {
            safeDisable(module);
        }
    }

    /** Enables a single module by id and persists the choice. */
    public boolean enable(@NotNull String id) {
        Module module = modules.get(id);
        // An unknown id gives false; an already enabled module gives true and leaves the
        // configuration alone.
        if (module == null || module.isEnabled()) {
            return module != null && module.isEnabled();
        }
        safeEnable(module);
        // The return value below, not this write, reports whether the module actually became
        // enabled.
        persistState(id, true);
        return module.isEnabled();
    }

    /** Disables a single module by id and persists the choice. */
    public boolean disable(@NotNull String id) {
        Module module = modules.get(id);
        if (module == null || !module.isEnabled()) {
            return module != null && !module.isEnabled();
        }
        safeDisable(module);
        persistState(id, false);
        return !module.isEnabled();
    }

    public boolean toggle(@NotNull String id) {
        Module module = modules.get(id);
        if (module == null) {
            return false;
        }
        // Returns the state after the call: a successful disable yields false, a failed one true,
        // and a disabled module yields enable's result.
        return module.isEnabled() ? !disable(id) : enable(id);
    }

    /** Reloads a single module in place. */
    public void reload(@NotNull String id) {
        Module module = modules.get(id);
        // Module.reload runs onDisable then onEnable; if enable() throws in an AbstractModule
        // subclass, the module ends up disabled.
        if (module == null || !module.isEnabled()) {
            return;
        }
        try {
            module.reload();
        } catch (Exception exception) {
            plugin.getLogger().warning(
                    "Module '" + id + "' failed to reload: " + exception.getMessage());
        }
    }

    public @NotNull Optional<Module> get(@NotNull String id) {
        return Optional.ofNullable(modules.get(id));
    }

    public <T extends Module> @Nullable T get(@NotNull String id, @NotNull Class<T> type) {
        Module module = modules.get(id);
        // isInstance is false for null, so an unknown id and a wrong type both give null.
        return type.isInstance(module) ? type.cast(module) : null;
    }

    public @NotNull Collection<Module> all() {
        return modules.values();
    }

    private void safeEnable(@NotNull Module module) {
        try {
            // Only the exception message is logged; an AbstractModule subclass whose enable()
            // throws stays marked disabled.
            module.onEnable();
            plugin.debug("Enabled module '" + module.id() + "'.");
        } catch (Exception exception) {
            plugin.getLogger().warning(
                    "Module '" + module.id() + "' failed to enable: " + exception.getMessage());
        }
    }

    private void safeDisable(@NotNull Module module) {
        try {
            module.onDisable();
            plugin.debug("Disabled module '" + module.id() + "'.");
        } catch (Exception exception) {
            plugin.getLogger().warning(
                    "Module '" + module.id() + "' failed to disable cleanly: "
                            + exception.getMessage());
        }
    }

    private void persistState(@NotNull String id, boolean enabled) {
        plugin.configManager().main().set("modules." + id, enabled);
        plugin.configManager().save("config.yml");
    }
}
