// Stand-in for the Paper API (org.bukkit.configuration.file.YamlConfigurationOptions): only the members BraroNex calls.
package org.bukkit.configuration.file;

import org.jetbrains.annotations.NotNull;

/** Options of a YAML configuration. */
public final class YamlConfigurationOptions extends FileConfigurationOptions {
    YamlConfigurationOptions() {
    }

    @Override
    public @NotNull YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public @NotNull YamlConfigurationOptions header(@NotNull String value) {
        super.header(value);
        return this;
    }
}
