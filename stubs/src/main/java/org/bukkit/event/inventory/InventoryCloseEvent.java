// Stand-in for the Paper API (org.bukkit.event.inventory.InventoryCloseEvent): only the members BraroNex calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

/** An open view was closed. */
public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(@NotNull InventoryView transaction) {
        super(transaction);
    }

    public @NotNull HumanEntity getPlayer() {
        return getView().getPlayer();
    }
}
