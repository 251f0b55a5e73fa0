// Stand-in for the Paper API (org.bukkit.configuration.file.YamlConfiguration): only the members BraroNex calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written as YAML (through SnakeYAML). */
public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @Override
    public @NotNull YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public @NotNull String saveToString() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        StringBuilder out = new StringBuilder();
        if (!options.header().isEmpty()) {
            for (String line : options.header().split("\n", -1)) {
                out.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            out.append('\n');
        }
        Map<String, Object> values = asMaps();
        return values.isEmpty() ? out.toString() : out.append(new Yaml(dump).dump(values)).toString();
    }

    /** Replaces the values with the YAML text's. */
    public void loadFromString(@NotNull String contents) {
        for (String key : getKeys(false)) {
            set(key, null);
        }
        // Unlike Paper, whose loadFromString declares the checked InvalidConfigurationException
        // for unparsable YAML or a top level that is not a map, this stub lets SnakeYAML's
        // unchecked exception through and throws IllegalArgumentException below.
        Object loaded = new Yaml().load(contents);
        if (loaded instanceof Map<?, ?> map) {
            map.forEach((k, v) -> set(String.valueOf(k), v));
        } else if (loaded != null) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
    }

    /** Reads a file; a missing or unreadable one gives an empty configuration (the error is logged). */
    public static @NotNull YamlConfiguration loadConfiguration(@NotNull File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    /** Reads YAML text; unreadable text gives an empty configuration (the error is logged). */
    public static @NotNull YamlConfiguration loadConfiguration(@NotNull Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            config.loadFromString(text.toString());
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
