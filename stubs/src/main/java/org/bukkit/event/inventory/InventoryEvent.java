// Stand-in for the Paper API (org.bukkit.event.inventory.InventoryEvent): only the members BraroNex calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

/** An event about an open inventory view. */
public abstract class InventoryEvent extends Event {
    private final InventoryView view;

    protected InventoryEvent(@NotNull InventoryView view) {
        this.view = view;
    }

    /** The top inventory of the view. */
    public @NotNull Inventory getInventory() {
        return view.getTopInventory();
    }

    public @NotNull InventoryView getView() {
        return view;
    }
}
