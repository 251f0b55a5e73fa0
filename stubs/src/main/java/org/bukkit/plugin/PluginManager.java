// Stand-in for the Paper API (org.bukkit.plugin.PluginManager): only the members BraroNex calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The loaded plug-ins and the event bus. */
public interface PluginManager {
    @Nullable Plugin getPlugin(@NotNull String name);

    @NotNull Plugin @NotNull [] getPlugins();

    boolean isPluginEnabled(@NotNull String name);

    void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin);

    void callEvent(@NotNull Event event);
}
