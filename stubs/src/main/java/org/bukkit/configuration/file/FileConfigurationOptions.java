// Stand-in for the Paper API (org.bukkit.configuration.file.FileConfigurationOptions): only the members BraroNex calls.
package org.bukkit.configuration.file;

import org.jetbrains.annotations.NotNull;

/** Options of a file configuration: copy defaults, header. */
public class FileConfigurationOptions {
    private boolean copyDefaults;
    private String header = "";

    protected FileConfigurationOptions() {
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public @NotNull FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public @NotNull String header() {
        return header;
    }

    public @NotNull FileConfigurationOptions header(@NotNull String value) {
        header = value == null ? "" : value;
        return this;
    }
}
