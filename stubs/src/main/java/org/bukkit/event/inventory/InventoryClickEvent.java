// Stand-in for the Paper API (org.bukkit.event.inventory.InventoryClickEvent): only the members BraroNex calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A slot of an open view was clicked (raw slots past the top inventory are the player's own). */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(@NotNull InventoryView view, int rawSlot, @NotNull ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public @NotNull HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public @NotNull ClickType getClick() {
        return click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }

    public @Nullable Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public @Nullable ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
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
