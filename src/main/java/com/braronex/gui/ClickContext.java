package com.braronex.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.jetbrains.annotations.NotNull;

/**
 * Information about a click performed on a {@link Button}.
 *
 * @param player    the clicking player.
 * @param clickType the kind of click performed.
 * @param slot      the raw slot that was clicked.
 */
public record ClickContext(@NotNull Player player, @NotNull ClickType clickType, int slot) {

    /**
     * @return {@code true} if this was a left click (plain or shift).
     */
    public boolean isLeft() {
        // Middle clicks, double clicks, number keys and drops count as neither left nor right.
        return this.clickType == ClickType.LEFT || this.clickType == ClickType.SHIFT_LEFT;
    }

    /**
     * @return {@code true} if this was a right click (plain or shift).
     */
    public boolean isRight() {
        // Together with isLeft(), this leaves every other click type unmatched.
        return this.clickType == ClickType.RIGHT || this.clickType == ClickType.SHIFT_RIGHT;
    }

    /**
     * @return {@code true} if the shift key was held.
     */
    public boolean isShift() {
        // Defers to Bukkit's own shift classification rather than listing click types here.
        return this.clickType.isShiftClick();
    }
}
