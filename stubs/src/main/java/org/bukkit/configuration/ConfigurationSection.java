// Stand-in for the Paper API (org.bukkit.configuration.ConfigurationSection): only the members BraroNex calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A section of a configuration: values by dotted path, with defaults. */
public interface ConfigurationSection {
    @NotNull Set<String> getKeys(boolean deep);

    boolean contains(@NotNull String path);

    boolean isSet(@NotNull String path);

    @Nullable Object get(@NotNull String path);

    @Nullable Object get(@NotNull String path, @Nullable Object def);

    void set(@NotNull String path, @Nullable Object value);

    void addDefault(@NotNull String path, @Nullable Object value);

    @Nullable String getString(@NotNull String path);

    @Nullable String getString(@NotNull String path, @Nullable String def);

    int getInt(@NotNull String path);

    int getInt(@NotNull String path, int def);

    long getLong(@NotNull String path);

    long getLong(@NotNull String path, long def);

    double getDouble(@NotNull String path);

    double getDouble(@NotNull String path, double def);

    boolean getBoolean(@NotNull String path);

    boolean getBoolean(@NotNull String path, boolean def);

    @Nullable List<?> getList(@NotNull String path);

    boolean isList(@NotNull String path);

    @NotNull List<String> getStringList(@NotNull String path);

    @Nullable ConfigurationSection getConfigurationSection(@NotNull String path);
}
