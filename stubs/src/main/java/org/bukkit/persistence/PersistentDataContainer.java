// Stand-in for the Paper API (org.bukkit.persistence.PersistentDataContainer): only the members BraroNex calls.
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Custom values kept on an entity under namespaced keys. */
public interface PersistentDataContainer {
    <P, C> void set(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type, @NotNull C value);

    <P, C> boolean has(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type);

    <P, C> @Nullable C get(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type);

    @NotNull Set<NamespacedKey> getKeys();
}
