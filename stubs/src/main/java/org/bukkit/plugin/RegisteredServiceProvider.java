// Stand-in for the Paper API (org.bukkit.plugin.RegisteredServiceProvider): only the members BraroNex calls.
package org.bukkit.plugin;

import org.jetbrains.annotations.NotNull;

/** A provider registered for a service. */
public class RegisteredServiceProvider<T> {
    /**
     * Unlike Bukkit's class, this stub does not implement Comparable, so providers cannot be
     * sorted by priority.
     */
    private final Class<T> service;
    private final T provider;
    private final ServicePriority priority;
    private final Plugin plugin;

    public RegisteredServiceProvider(@NotNull Class<T> service, @NotNull T provider, @NotNull ServicePriority priority,
                                     @NotNull Plugin plugin) {
        this.service = service;
        this.provider = provider;
        this.priority = priority;
        this.plugin = plugin;
    }

    public @NotNull Class<T> getService() {
        return service;
    }

    public @NotNull T getProvider() {
        return provider;
    }

    public @NotNull ServicePriority getPriority() {
        return priority;
    }

    public @NotNull Plugin getPlugin() {
        return plugin;
    }
}
