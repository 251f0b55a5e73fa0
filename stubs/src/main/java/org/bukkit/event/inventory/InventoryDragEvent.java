// Stand-in for the Paper API (org.bukkit.event.inventory.InventoryDragEvent): only the members BraroNex calls.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

/** Items were dragged over raw slots of an open view. */
public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private final Set<Integer> rawSlots;
    private boolean cancelled;

    public InventoryDragEvent(@NotNull InventoryView view, @NotNull Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = Set.copyOf(rawSlots);
    }

    public @NotNull HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public @NotNull Set<Integer> getRawSlots() {
        return rawSlots;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
