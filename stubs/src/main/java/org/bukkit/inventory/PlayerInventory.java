// Stand-in for the Paper API (org.bukkit.inventory.PlayerInventory): only the members BraroNex calls.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player's inventory: 0-35 storage (0-8 hotbar), 36-39 armour (boots first), 40 off hand. */
public interface PlayerInventory extends Inventory {
    @Nullable ItemStack @NotNull [] getArmorContents();

    void setArmorContents(@Nullable ItemStack @NotNull [] items);

    @NotNull ItemStack getItemInOffHand();
}
