// Stand-in for the Paper API (org.bukkit.plugin.ServicesManager): only the members BraroNex calls.
package org.bukkit.plugin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Services that plug-ins provide to each other (e.g. Vault's economy). */
public interface ServicesManager {
    <T> void register(@NotNull Class<T> service, @NotNull T provider, @NotNull Plugin plugin,
                      @NotNull ServicePriority priority);

    /** The highest-priority registration, or null. */
    <T> @Nullable RegisteredServiceProvider<T> getRegistration(@NotNull Class<T> service);

    <T> @Nullable T load(@NotNull Class<T> service);
}
