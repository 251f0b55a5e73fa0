// Stand-in for the Paper API (org.bukkit.plugin.Plugin): only the members BraroNex calls.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.jetbrains.annotations.NotNull;

/** A plug-in loaded by the server. */
public interface Plugin {
    @NotNull String getName();

    boolean isEnabled();

    @NotNull PluginDescriptionFile getDescription();

    @NotNull PluginMeta getPluginMeta();

    @NotNull File getDataFolder();

    @NotNull Logger getLogger();

    @NotNull Server getServer();
}
