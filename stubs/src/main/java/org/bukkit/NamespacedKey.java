// Stand-in for the Paper API (org.bukkit.NamespacedKey): only the members BraroNex calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** A {@code namespace:key} identifier. */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(@NotNull String namespace, @NotNull String key) {
        // Both parts are lowercased and never checked here, unlike Paper, which throws
        // IllegalArgumentException for uppercase or invalid characters.
        this.namespace = namespace.toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    public NamespacedKey(@NotNull Plugin plugin, @NotNull String key) {
        this(plugin.getName(), key);
    }

    public @NotNull String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
