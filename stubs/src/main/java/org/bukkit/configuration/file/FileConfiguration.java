// Stand-in for the Paper API (org.bukkit.configuration.file.FileConfiguration): only the members BraroNex calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.MemorySection;
import org.jetbrains.annotations.NotNull;

/** A configuration that is saved to a file. */
public abstract class FileConfiguration extends MemorySection {
    public abstract @NotNull FileConfigurationOptions options();

    @Override
    protected boolean copyDefaults() {
        return options().copyDefaults();
    }

    /** The configuration as file text. */
    public abstract @NotNull String saveToString();

    /** Writes the configuration to the file, making its folders. */
    public void save(@NotNull File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
