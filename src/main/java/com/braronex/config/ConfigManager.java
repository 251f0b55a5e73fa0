/*
 * Keeps one parsed FileConfiguration per name in FILES, keyed by file name. reload() first copies
 * any missing file from the jar's bundled copy, then parses it from the data folder and replaces
 * the previous map entry. The getters and save() only look up that map, so they expect reload() to
 * have run at least once and save() expects a name from FILES.
 */
package com.braronex.config;

import com.braronex.BraroNexPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Loads the plugin's YAML files from the data folder, writing the bundled defaults on first run.
 */
public final class ConfigManager {

    /**
     * Only these four names are loaded, and each needs a bundled resource of the same name, since
     * saveResource copies it out of the jar.
     */
    private static final List<String> FILES = List.of("config.yml", "gui.yml", "messages.yml", "database.yml");

    private final BraroNexPlugin plugin;
    private final Map<String, FileConfiguration> files = new HashMap<>();

    public ConfigManager(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    /** (Re)reads every file, copying missing ones from the jar. */
    public void reload() {
        for (String name : FILES) {
            File file = new File(plugin.getDataFolder(), name);
            if (!file.exists()) {
                // The false flag means an existing file is never overwritten, so user edits
                // survive a reload.
                plugin.saveResource(name, false);
            }
            // For a file that cannot be read or parsed, Bukkit's loadConfiguration logs the
            // problem and returns an empty configuration, so getters fall back to their defaults.
            files.put(name, YamlConfiguration.loadConfiguration(file));
        }
    }

    public @NotNull FileConfiguration main() {
        return files.get("config.yml");
    }

    public @NotNull FileConfiguration gui() {
        return files.get("gui.yml");
    }

    public @NotNull FileConfiguration messages() {
        return files.get("messages.yml");
    }

    public @NotNull FileConfiguration database() {
        return files.get("database.yml");
    }

    /** Writes one loaded file back to disk. */
    public void save(@NotNull String fileName) {
        try {
            files.get(fileName).save(new File(plugin.getDataFolder(), fileName));
        } catch (IOException ex) {
            // A failed write is only logged; the in-memory copy stays as it was.
            plugin.getLogger().warning("Failed to save " + fileName + ": " + ex.getMessage());
        }
    }
}
