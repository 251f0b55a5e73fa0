// Stand-in for the Paper API (org.bukkit.inventory.meta.SkullMeta): only the members BraroNex calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.Nullable;

/** A player head's meta. */
public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(@Nullable OfflinePlayer owner);

    @Override
    SkullMeta clone();
}
