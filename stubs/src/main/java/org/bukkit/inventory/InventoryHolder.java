// Stand-in for the Paper API (org.bukkit.inventory.InventoryHolder): only the members BraroNex calls.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;

/** Owns an inventory. */
public interface InventoryHolder {
    @NotNull Inventory getInventory();
}
