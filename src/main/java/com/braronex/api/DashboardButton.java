package com.braronex.api;

import com.braronex.gui.Button;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * An extra dashboard card contributed by an add-on.
 */
public interface DashboardButton {

    /**
     * @return the dashboard slot.
     */
    int slot();

    /**
     * @return the permission a viewer needs, or an empty string for none.
     */
    @NotNull String permission();

    /**
     * Builds the button for a viewer.
     *
     * @param viewer the player viewing the dashboard.
     * @return the button.
     */
    @NotNull Button build(@NotNull Player viewer);
}
