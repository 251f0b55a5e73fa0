// Stand-in for the Paper API (org.bukkit.plugin.java.JavaPlugin): only the members BraroNex calls.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import paper.standin.PluginEntry;

/**
 * A plug-in's main class. Only the stand-in server makes them: it hands the new instance its entry (name,
 * plugin.yml, data folder, logger, commands) through {@link PluginEntry#constructing()}.
 */
public abstract class JavaPlugin implements Plugin {
    private final PluginEntry entry;

    public JavaPlugin() {
        this.entry = PluginEntry.constructing();
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final @NotNull String getName() {
        return entry.description.getName();
    }

    @Override
    public final boolean isEnabled() {
        return entry.enabled;
    }

    @Override
    public final @NotNull PluginDescriptionFile getDescription() {
        return entry.description;
    }

    @Override
    public final @NotNull PluginMeta getPluginMeta() {
        return entry.description;
    }

    @Override
    public final @NotNull File getDataFolder() {
        return entry.dataFolder;
    }

    @Override
    public final @NotNull Logger getLogger() {
        return entry.logger;
    }

    @Override
    public final @NotNull Server getServer() {
        return entry.server;
    }

    /** A resource of the plug-in's jar (its class loader), or null. */
    public @Nullable InputStream getResource(@NotNull String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** Copies a resource into the data folder (same relative path) unless it exists and replace is false. */
    public void saveResource(@NotNull String resourcePath, boolean replace) {
        // Bukkit rejects an empty path with IllegalArgumentException; this stub does not.
        String path = resourcePath.replace('\\', '/');
        File out = new File(entry.dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            if (out.exists() && !replace) {
                getLogger().warning("Could not save " + out.getName() + " to " + out + " because "
                    + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    /** A command this plug-in declares in plugin.yml (by name or alias), or null. */
    public @Nullable PluginCommand getCommand(@NotNull String name) {
        // Bukkit also accepts the "plugin:name" form; this stub looks up only the bare name or
        // alias.
        return entry.commands.get(name.toLowerCase(Locale.ROOT));
    }
}
