// Stand-in for the Paper API (org.bukkit.inventory.Inventory): only the members BraroNex calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Slots of items; empty slots are null. */
public interface Inventory {
    int getSize();

    @Nullable ItemStack getItem(int index);

    void setItem(int index, @Nullable ItemStack item);

    @Nullable ItemStack @NotNull [] getContents();

    void setContents(@Nullable ItemStack @NotNull [] items);

    /** Adds the items where they fit; returns what did not fit, by argument index. */
    @NotNull HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... items);

    void clear();

    boolean isEmpty();

    @Nullable InventoryHolder getHolder();

    @Nullable InventoryHolder getHolder(boolean useSnapshot);
}
