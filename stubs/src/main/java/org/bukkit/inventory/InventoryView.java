// Stand-in for the Paper API (org.bukkit.inventory.InventoryView): only the members BraroNex calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a player sees: a top inventory above the player's own. */
public interface InventoryView {
    @NotNull Inventory getTopInventory();

    @NotNull Inventory getBottomInventory();

    @NotNull HumanEntity getPlayer();

    @NotNull Component title();

    /** The inventory a raw slot belongs to, or null outside the view. */
    default @Nullable Inventory getInventory(int rawSlot) {
        int top = getTopInventory().getSize();
        return rawSlot < 0 || rawSlot >= top + 36 ? null : rawSlot < top ? getTopInventory() : getBottomInventory();
    }

    /** The slot within its inventory for a raw slot (the bottom rows map to 9-35, then the hotbar to 0-8). */
    default int convertSlot(int rawSlot) {
        int top = getTopInventory().getSize();
        if (rawSlot < top) {
            return rawSlot;
        }
        int slot = rawSlot - top;
        return slot < 27 ? slot + 9 : slot - 27;
    }
}
